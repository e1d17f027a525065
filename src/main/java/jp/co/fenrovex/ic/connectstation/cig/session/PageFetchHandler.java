/*
 * Validates a response whose parsed albums are checked through an ItemListBody. On success it does
 * not finish the flow but chains ShareManager.requestUserStatus with the same callback, so the
 * caller's final result comes from that later request.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ItemListBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ParseResult;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.RawResponseParser;

final class PageFetchHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;

    PageFetchHandler(ShareManager shareManager, ErrorCallback errorCallback) {
        this.owner = shareManager;
        this.callback = errorCallback;
    }

    @Override
    public final void onResponse(String responseBody, int statusCode) {
        String body = responseBody;
        int code = statusCode;
        // A first-stage failure is reported without recordError; only the item-level failure below
        // is recorded before it is reported.
        ErrorCode status = ErrorCode.fromResultString(body, code);
        if (ErrorCode.NO_ERROR != status) {
            this.callback.onError(status);
            return;
        }
        ArrayList arrayList = new ArrayList();
        ParseResult result = new RawResponseParser().parse(body);
        ErrorCode itemResult = ErrorCode.fromResponseList(new ItemListBody(result.albums).items, code);
        if (ErrorCode.NO_ERROR != itemResult) {
            this.owner.recordError(itemResult);
            this.callback.onError(itemResult);
        } else {
            ShareManager.requestUserStatus(this.owner, this.callback);
        }
    }
}
