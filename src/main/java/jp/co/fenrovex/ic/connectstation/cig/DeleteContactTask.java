/*
 * Background task that removes one share contact. It looks up the ShareInfo whose requestId
 * matches the single argument and asks ShareManager to release that relation. Every outcome,
 * success or failure, reaches the screen through DeleteCallback and DeleteResultRunnable rather
 * than through the task's return value.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 送信先の削除を実行するタスク。
 */
public final class DeleteContactTask extends AsyncTask<String, Void, Boolean>{
    /** Fragment。 */
    final ContactSettingFragment fragment;

    /**
     * コンストラクタ。
     * @param fragment フラグメント
     */
    public DeleteContactTask(ContactSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        // With no argument, no callback fires at all.
        if(params.length > 0) {
            String requestId = params[0];
            ShareInfo target = null;

            ShareManager manager = ShareManager.getInstance();
            // The search runs over a copy of the confirmed requests, so changes to the shared list
            // during the loop do not affect it.
            List<ShareInfo> contactList = new ArrayList<>(manager.shareInfoList.getConfirmedRequests());
            for(ShareInfo contact : contactList) {
                // A null requestId never matches, because equals(null) is false. Target then stays
                // null and the error branch reports ALREADY_DESTROYED_SHARE_ERROR.
                if(contact.requestId.equals(requestId)) {
                    target = contact;
                    break;
                }
            }

            if(target != null) {
                String selfAliasId = ShareManager.getInstance().account.aliasId;
                String aliasId = target.aliasId;
                // コールバックを取得
                ErrorCallback callback = new DeleteCallback(this);
                // When the manager is not idle, no request is sent and CONNECTION_ERROR is
                // reported, which shows the not-connected message.
                if(!manager.isIdle()) {
                    // 未接続の場合は接続エラーを通知する
                    callback.onError(ErrorCode.CONNECTION_ERROR);
                } else {
                    manager.releaseShareRelation(callback, selfAliasId, aliasId);
                }
            } else {
                // 対象が見つからない場合もエラーを通知する
                new DeleteCallback(this).onError(ErrorCode.ALREADY_DESTROYED_SHARE_ERROR);
            }
        }
        // The result is false on every path; callers must rely on DeleteCallback for the real
        // outcome.
        return false;
    }
}
