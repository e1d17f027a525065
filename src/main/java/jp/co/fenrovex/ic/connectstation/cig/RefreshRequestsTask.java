/*
 * First stage of a reload: it asks ShareManager to check and request status, passing a
 * RefreshRequestsCallback that starts the request download on success.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * 接続申請リストを更新するタスク
 */
public final class RefreshRequestsTask extends AsyncTask {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // コンストラクタ
    public RefreshRequestsTask(CigReceiveRequestFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // メインスレッド以外
    @Override
    protected final Object doInBackground(Object[] objects) {
        // マネージャー
        ShareManager shareManager = ShareManager.getInstance();

        // 結果問い合わせ
        ErrorCallback callback = new RefreshRequestsCallback(this);
        // doInBackground returns null at once; the outcome arrives only through the callback.
        shareManager.checkAndRequestStatus(callback);

        return null;
    }
}
