/*
 * Accepts a received connection request off the main thread: doInBackground reads the target user
 * ID and mail address from the passed strings. It checks that ShareManager is idle and has an
 * alias ID, then hands the request to setupShareRelation. Every outcome, including the local
 * checks, goes to an AcceptResultCallback, which moves it to the UI thread.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 接続申請を受け入れるタスク
 */
public final class AcceptRequestTask extends AsyncTask {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;

    // コンストラクタ
    public AcceptRequestTask(CigReceiveRequestFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // メインスレッド以外
    @Override
    protected final Object doInBackground(Object[] objects) {
        // The cast holds because ReceiveConfirmListener passes a String[] as the whole varargs
        // array of execute.
        String[] src = (String[]) objects;
        // At least three strings are needed, and src[1] is not read. With fewer, nothing is sent
        // and no callback fires.
        if (src.length > 2) {
            ShareManager shareManager = ShareManager.getInstance();

            // 結果通知
            ErrorCallback callback = new AcceptResultCallback(this);

            // 送信先のユーザーID、メールアドレス
            String dstUserId = src[0];
            String mailAddress = src[2];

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
                    shareManager.setupShareRelation(callback, dstUserId, null, myUserId, "02", mailAddress);
                }
            }
        }
        return null;
    }
}
