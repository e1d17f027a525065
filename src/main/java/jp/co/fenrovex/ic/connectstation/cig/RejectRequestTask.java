/*
 * Rejects a received connection request off the main thread. It takes the target user ID and mail
 * address from the passed strings and checks that ShareManager is idle and has an alias ID. It
 * then calls setupShareRelation with the account nickname and the literal "01", where
 * AcceptRequestTask passes null and "02". Each outcome reaches a RejectResultCallback.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 接続申請を却下するタスク
 */
public final class RejectRequestTask extends AsyncTask {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;

    // コンストラクタ
    public RejectRequestTask(CigReceiveRequestFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // メインスレッド以外
    @Override
    protected final Object doInBackground(Object[] objects) {
        String[] src = (String[]) objects;
        // At least two strings are needed, as DestroyConfirmListener supplies. With fewer, nothing
        // is sent and no callback fires.
        if (src.length > 1) {
            ShareManager shareManager = ShareManager.getInstance();

            // 結果通知
            ErrorCallback callback = new RejectResultCallback(this);

            // 送信先のユーザーID、メールアドレス
            String dstUserId = src[0];
            String mailAddress = src[1];

            // Local checks report through the same callback, so a manager that is not idle, or an
            // empty alias ID, shows an error dialog just as a server failure does.
            if (shareManager.isIdle() == false) {
                // 接続してない
                callback.onError(ErrorCode.CONNECTION_ERROR);
            } else {
                // アイドル状態
                // マイユーザーID
                String myUserId = shareManager.account.aliasId;
                if (myUserId.isEmpty()) {
                    // ユーザーIDなし
                    callback.onError(ErrorCode.UNEXPECTED_ERROR);
                } else {
                    // 要求を送信
                    shareManager.setupShareRelation(callback, dstUserId, shareManager.account.nickName, myUserId, "01", mailAddress);
                }
            }
        }
        return null;
    }
}
