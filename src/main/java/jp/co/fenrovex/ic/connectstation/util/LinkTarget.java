/*
 * Fixed external link destinations, each tagged with an integer code. getUrl builds the address
 * for CiGTop from constants and reads the other one from a string resource, so that one needs a
 * Context.
 */
package jp.co.fenrovex.ic.connectstation.util;

import android.content.Context;

import jp.co.fenrovex.ic.connectstation.R;

public enum LinkTarget {
    CiGTop(1),
    CANON_ID(2),
    ;
    private final int code;
    private final String httpPrefix = "http://";
    private final String httpsPrefix = "https://";
    LinkTarget(int code){
        this.code = code;
    }
    /**
     * ctx is used only for the resource-backed constant; CiGTop accepts a null Context.
     */
    public final String getUrl(Context ctx) {
        String url = "";
        switch (this) {
            case CiGTop:
                url = httpPrefix + "www.vendor.example" + "/cig";
                break;
            case CANON_ID:
                url = ctx.getResources().getString(R.string.LinkURL_CiGBadge);
                break;
            default:
                break;
        }
        return url;
    }
}
