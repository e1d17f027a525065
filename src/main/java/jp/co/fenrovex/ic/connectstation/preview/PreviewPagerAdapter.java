/*
 * Pager adapter over a list of PreviewInfo pages. The count is the list size, and each position
 * yields a fresh PreviewFragment built from that page's info, the position and the type fixed at
 * construction.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.support.v4.a.ag;
import android.support.v4.a.at;

import java.util.List;

final class PreviewPagerAdapter extends at {

    private final List pages;
    private final int type;

    public PreviewPagerAdapter(ag fm, List pages, int type) {
        super(fm);
        this.pages = pages;
        this.type = type;
    }

    @Override
    public final android.support.v4.a.u a(int position) {
        PreviewInfo previewInfo;
        // Positions outside the list, and null entries, give null instead of a fragment.
        if (position >= 0 && position < this.pages.size()) {
            previewInfo = (PreviewInfo) this.pages.get(position);
        } else {
            previewInfo = null;
        }
        return previewInfo == null ? null : PreviewFragment.newInstance(previewInfo, position, this.type);
    }

    @Override
    public final int c() {
        return this.pages.size();
    }
}
