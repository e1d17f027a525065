/*
 * Handles the response to a share request. After the first check it pulls the SHARE_REQUEST_ID
 * value from the parsed tags, wraps it with the albums in a ListStringWrapper and checks the
 * items. On success the wrapper's label and the target alias given at construction go to
 * ShareManager.requestRelationStatus with the same callback. On failure the code is recorded on
 * the owner and reported.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListStringWrapper;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ParseResult;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.RawResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.TaggedValue;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.XmlTag;

public final class ShareRequestHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;
    final String targetId;

    public ShareRequestHandler(ShareManager shareManager, ErrorCallback errorCallback, String targetAlias) {
        this.owner = shareManager;
        this.callback = errorCallback;
        this.targetId = targetAlias;
    }

    @Override
    public final void onResponse(String responseBody, int statusCode) {
        String body = responseBody;
        int code = statusCode;
        ErrorCode status = ErrorCode.fromResultString(body, code);
        if (ErrorCode.NO_ERROR != status) {
            this.callback.onError(status);
            return;
        }
        ArrayList arrayList = new ArrayList();
        String requestId = "";
        ParseResult result = new RawResponseParser().parse(body);
        Iterator iterator = result.tagValues.iterator();
        while (iterator.hasNext()) {
            TaggedValue tv = (TaggedValue) iterator.next();
            // This XmlTag comes from the response package, not the download one. If the tag
            // repeats, the last value wins; if it is absent, requestId keeps its initial value.
            if (tv.getTag() == XmlTag.SHARE_REQUEST_ID) {
                requestId = tv.value;
            }
        }
        ListStringWrapper wrapper = new ListStringWrapper(result.albums, requestId);
        ErrorCode sendResult = ErrorCode.fromResponseList(wrapper.items, code);
        if (ErrorCode.NO_ERROR != sendResult) {
            this.owner.recordError(sendResult);
            this.callback.onError(sendResult);
        } else {
            // The follow-up takes wrapper.label rather than the local requestId.
            ShareManager.requestRelationStatus(this.owner, this.callback, wrapper.label, this.targetId);
        }
    }
}
