/*
 * Checks a response in two stages, the second over the parsed albums wrapped in a ListOnlyWrapper.
 * On success it hands the same callback to ShareManager.refreshStatus, so the callback's result
 * comes from that follow-up call.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListOnlyWrapper;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ParseResult;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.RawResponseParser;

final class RefreshHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;

    RefreshHandler(ShareManager shareManager, ErrorCallback errorCallback) {
        this.owner = shareManager;
        this.callback = errorCallback;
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
        ParseResult response = new RawResponseParser().parse(body);
        // Item-level failures are recorded on the owner first and then reported, and no follow-up
        // request is made after one.
        ErrorCode itemResult = ErrorCode.fromResponseList(new ListOnlyWrapper(response.albums).items, code);
        if (ErrorCode.NO_ERROR != itemResult) {
            this.owner.recordError(itemResult);
            this.callback.onError(itemResult);
        } else {
            ShareManager.refreshStatus(this.owner, this.callback);
        }
    }
}
