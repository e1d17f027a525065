/*
 * Receives the result of the contact download that LoadContactsTask starts. It first sets
 * manager.relationListener to null, detaching itself from ShareManager. It then posts a
 * LoadContactsResultRunnable to the UI thread, but only when the fragment's j() is a
 * CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ResultCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * リレーシップ一覧取得時のコールバックハンドラ。
 */
final class LoadContactsCallback implements ResultCallback {
    /** リレーシップ一覧取得タスク。 */
    final LoadContactsTask task;
    /** ShareManager。 */
    final ShareManager manager;

    /**
     * コンストラクタ。
     * @param task リレーシップ一覧取得タスク。
     * @param manager ShareManager。
     */
    LoadContactsCallback(LoadContactsTask task, ShareManager manager) {
        this.task = task;
        this.manager = manager;
    }

    @Override
    public final void onResult(final ErrorCode errorCode) {
        // コールバックを解除
        manager.relationListener = null;
        // UIスレッドで結果を処理する
        if (task.fragment.j() instanceof CigSettingActivity) {
            // The result may arrive off the UI thread, so the view update is posted with
            // runOnUiThread.
            CigSettingActivity activity = (CigSettingActivity)task.fragment.j();
            activity.runOnUiThread(new LoadContactsResultRunnable(this, errorCode, activity));
        }
    }
}
