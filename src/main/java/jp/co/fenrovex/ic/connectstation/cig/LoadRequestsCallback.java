/*
 * Final callback of a reload: when ShareManager's download finishes, it unregisters itself and
 * posts a LoadRequestsResultRunnable to the UI thread of the fragment's CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ResultCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 接続申請の読み込みが終わったときに呼び出されるコールバック
 */
final class LoadRequestsCallback implements ResultCallback {
    final LoadRequestsTask task;
    final ShareManager manager;
    // コンストラクタ
    LoadRequestsCallback(LoadRequestsTask task, ShareManager shareManager) {
        super();
        this.task = task;
        this.manager = shareManager;
    }

    /**
     * relationListener is cleared before anything else, so the shared manager stops holding this
     * one-shot callback. If j() is not a CigSettingActivity, the result is dropped.
     */
    @Override
    public final void onResult(ErrorCode errorCode) {
        // コールバックを削除
        manager.relationListener = null;

        if (task.fragment.j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity) task.fragment.j();
            activity.runOnUiThread(new LoadRequestsResultRunnable(this, errorCode, activity));
        }
    }
}
