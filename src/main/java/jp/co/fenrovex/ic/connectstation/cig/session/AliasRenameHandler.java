/*
 * Completes a nickname change for a sent share request. After the response passes both validation
 * stages, the share list is refreshed from the returned entries. Every sent request whose
 * requestId matches then gets the new nickname, and NO_ERROR is reported.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListPairBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ResponseParser;

final class AliasRenameHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;
    /**
     * requestId selects which sent requests are renamed; nickName is the value applied to them.
     */
    final String requestId;
    final String nickName;

    AliasRenameHandler(ShareManager shareManager, ErrorCallback errorCallback, String requestId, String nickName) {
        this.owner = shareManager;
        this.callback = errorCallback;
        this.requestId = requestId;
        this.nickName = nickName;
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
        ListPairBody result = ResponseParser.parseShareStatusResponse(body);
        ErrorCode listResult = ErrorCode.fromResponseList(result.items, code);
        if (ErrorCode.NO_ERROR != listResult) {
            this.owner.recordError(listResult);
            this.callback.onError(listResult);
            return;
        }
        ShareManager.updateShareInfo(this.owner, result.subItems);
        // The loop walks a copy of the sent-request list and renames every match, not just the
        // first; with no match nothing changes and success is still reported.
        for (ShareInfo info : new ArrayList<>(this.owner.shareInfoList.getSentRequests())) {
            if (info.requestId.equals(this.requestId)) {
                info.setNickName(this.nickName);
            }
        }
        this.callback.onError(ErrorCode.NO_ERROR);
    }
}
