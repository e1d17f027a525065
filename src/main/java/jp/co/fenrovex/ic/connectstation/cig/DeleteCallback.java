/*
 * Receives the outcome of a delete request started by DeleteContactTask. It moves that outcome
 * from the calling thread to the UI thread by wrapping it in a DeleteResultRunnable.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 送信先削除リクエストの結果を受け取るコールバック。
 */
final class DeleteCallback implements ErrorCallback {
    final DeleteContactTask task;

    /**
     * コンストラクタ。
     * @param task 送信先削除タスク。
     */
    DeleteCallback(DeleteContactTask task) {
        this.task = task;
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        // onError can be called on the task's background thread, so handling is posted with
        // runOnUiThread. If j() is not a CigSettingActivity, nothing is posted.
        if (task.fragment.j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity)task.fragment.j();
            activity.runOnUiThread(new DeleteResultRunnable(this, errorCode, activity));
        }
    }
}
