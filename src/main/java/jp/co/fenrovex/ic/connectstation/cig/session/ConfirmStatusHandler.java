/*
 * Chooses the follow-up for a share relation from its current status as returned by the server.
 * Each returned entry becomes a ShareInfo for the target user, and the first entry whose relation
 * is SENT or CONFIRMED decides the call. SENT leads to ShareManager.setupUnnamedShareRelation and
 * CONFIRMED to releaseShareRelation. Anything else is reported as ALREADY_DESTROYED_SHARE_ERROR,
 * and list-level failures are recorded on the owner before being reported.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.cig.RelationStatus;
import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListPairBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ShareStatusEntry;

public final class ConfirmStatusHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;
    final String userId;
    final String alias;
    /**
     * Passed unchanged as the last argument of setupUnnamedShareRelation; it has no effect on
     * which branch is taken.
     */
    final String statusCode;

    public ConfirmStatusHandler(ShareManager shareManager, ErrorCallback errorCallback, String targetUserId, String targetAlias, String confirmFlag) {
        this.owner = shareManager;
        this.callback = errorCallback;
        this.userId = targetUserId;
        this.alias = targetAlias;
        this.statusCode = confirmFlag;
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
        if (ErrorCode.NO_ERROR == listResult) {
            RelationStatus relation = RelationStatus.UNKNOWN;
            Iterator it = result.subItems.iterator();
            // Scanning stops at the first SENT or CONFIRMED entry, so entries SENT then CONFIRMED
            // pick SENT. If none matches, relation holds the last entry's status. With no entries
            // it stays UNKNOWN, and both cases lead to the error branch.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ShareInfo si = new ShareInfo((ShareStatusEntry) it.next(), this.userId);
                relation = si.relationStatus;
                if (relation == RelationStatus.SENT || relation == RelationStatus.CONFIRMED) {
                    break;
                }
            }
            if (relation == RelationStatus.SENT) {
                ShareManager.setupUnnamedShareRelation(this.owner, this.callback, this.userId, this.alias, "03", this.statusCode);
            } else if (relation == RelationStatus.CONFIRMED) {
                this.owner.releaseShareRelation(this.callback, this.userId, this.alias);
            } else {
                this.callback.onError(ErrorCode.ALREADY_DESTROYED_SHARE_ERROR);
            }
            return;
        }
        this.owner.recordError(listResult);
        this.callback.onError(listResult);
    }
}
