/*
 * Receives the outcome of the share.relation.request call queued by SendRequestTask. It also
 * receives early failures the task reports directly. Each one is posted to the UI thread as a
 * SendRequestResultRunnable.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 承認リクエスト送信タスクコールバック
 */

final class SendRequestCallback implements ErrorCallback {

    final SendRequestTask task;
    /**
     * コンストラクタ
     * @param taskIn 送信タスク
     */
    SendRequestCallback(SendRequestTask taskIn) {
        this.task = taskIn;
    }

    /**
     * 送信結果通知処理
     * @param result 送信結果
     */
    @Override
    public void onError(final ErrorCode result) {
        // If j() on the task's fragment does not return a CigSettingActivity, no runnable is
        // posted and the outcome is not shown.
        if (task.fragment.j() instanceof CigSettingActivity) {
            final CigSettingActivity activity = (CigSettingActivity) task.fragment.j();
            activity.runOnUiThread(new SendRequestResultRunnable(this, result, activity));
        }
    }
}
