/*
 * Receives the accept result, possibly on a background thread, and posts an AcceptResultRunnable
 * to the UI thread of the fragment's CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 受け入れ結果を通知されるコールバックリスナー
 */
final class AcceptResultCallback implements ErrorCallback {
    // 親のタスク
    final AcceptRequestTask task;
    // コンストラクタ
    AcceptResultCallback(AcceptRequestTask task) {
        super();
        this.task = task;
    }
    // 結果を通知されたときの処理
    @Override
    public final void onError(ErrorCode result) {
        // When j() returns anything other than a CigSettingActivity, the result is dropped.
        if (task.fragment.j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity) task.fragment.j();

            activity.runOnUiThread(new AcceptResultRunnable(this, result, activity));
        }
    }
}
