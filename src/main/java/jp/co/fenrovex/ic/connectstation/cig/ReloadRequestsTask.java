/*
 * Background task that asks ShareManager to check and refresh request status. It passes a
 * ReloadRequestsCallback that routes the outcome back to this task's fragment.
 * SendRequestResultRunnable starts it after a request is sent with NO_ERROR.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * 承認リクエスト受信処理
 */

public final class ReloadRequestsTask extends AsyncTask<Object, Void, Object> {

    final CigSendRequestFragment fragment;

    /**
     * コンストラクタ
     * @param fragmentIn 承認リクエスト送信画面
     */
    public ReloadRequestsTask(final CigSendRequestFragment fragmentIn) {
        this.fragment = fragmentIn;
    }

    @Override
    protected Object doInBackground(Object[] args) {

        ShareManager shareManager = ShareManager.getInstance();
        ErrorCallback errorCallback = new ReloadRequestsCallback(this);
        // doInBackground returns null right after this call. The outcome reaches the UI only
        // through the callback.
        shareManager.checkAndRequestStatus(errorCallback);
        return null;
    }
}
