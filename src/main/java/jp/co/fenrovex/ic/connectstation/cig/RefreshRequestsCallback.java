/*
 * Receives the status check result from ShareManager and posts a RefreshResultRunnable to the UI
 * thread of the fragment's CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * リロード結果を通知されるときのコールバック
 * 成功したら接続申請を読み込み直す
 */
final class RefreshRequestsCallback implements ErrorCallback {
    final RefreshRequestsTask task;
    // コンストラクタ
    RefreshRequestsCallback(RefreshRequestsTask task) {
        super();
        this.task = task;
    }

    // メインスレッドに通知
    @Override
    public final void onError(ErrorCode result) {
        // With any other value from j(), the result is dropped and no runnable runs.
        if (task.fragment.j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity)task.fragment.j();

            activity.runOnUiThread(new RefreshResultRunnable(this, result, activity));

        }
    }
}
