/*
 * Receives the result of ShareManager.checkAndRequestStatus, started by ReloadRequestsTask, and
 * posts it to the UI thread as a ReloadResultRunnable. onError is the only result path, and
 * NO_ERROR arrives through it too.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 承認リクエスト受信処理のコールバック
 */

final class ReloadRequestsCallback implements ErrorCallback {

    /**
     * Read by ReloadResultRunnable as callback.task.fragment.
     */
    final ReloadRequestsTask task;
    /**
     * コンストラクタ
     * @param taskIn 取得タスク
     */
    ReloadRequestsCallback(ReloadRequestsTask taskIn) {
        this.task = taskIn;
    }

    /**
     * 受信結果通知処理
     * @param result 受信結果
     */
    @Override
    public void onError(final ErrorCode result) {
        // If j() on the task's fragment does not return a CigSettingActivity, no runnable is
        // posted, so ReloadResultRunnable does not run.
        if (task.fragment.j() instanceof CigSettingActivity) {
            final CigSettingActivity activity = (CigSettingActivity) task.fragment.j();
            activity.runOnUiThread(new ReloadResultRunnable(this, result, activity));
        }
    }
}
