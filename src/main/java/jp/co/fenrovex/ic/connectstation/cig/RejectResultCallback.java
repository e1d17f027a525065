/*
 * Receives the reject result, possibly on a background thread, and posts a RejectResultRunnable to
 * the UI thread of the fragment's CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 却下の結果を通知されるコールバックリスナー
 */
final class RejectResultCallback implements ErrorCallback {
    // 親のタスク
    final RejectRequestTask task;
    // コンストラクタ
    RejectResultCallback(RejectRequestTask task) {
        super();
        this.task = task;
    }
    // 結果を通知されたときの処理
    @Override
    public final void onError(ErrorCode result) {
        // When j() returns anything else, the result is dropped.
        if (task.fragment.j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity) task.fragment.j();

            activity.runOnUiThread(new RejectResultRunnable(this, result, activity));
        }
    }
}
