/*
 * Reload button: it shows progress and starts a RefreshRequestsTask. The progress is hidden by
 * RefreshResultRunnable on failure, or by LoadRequestsResultRunnable after the follow-up download.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

/**
 * リロードボタンが押されたときの処理
 */
final class ReceivedRequestsReloadClickListener implements View.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // 自分自身のActivity
    final CigSettingActivity activity;
    // コンストラクタ
    ReceivedRequestsReloadClickListener(CigReceiveRequestFragment fragment, CigSettingActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }
    // 押されたときの処理
    @Override
    public final void onClick(View v) {
        // 進捗表示
        activity.showProgress();

        // リロードを行う
        RefreshRequestsTask task = new RefreshRequestsTask(fragment);
        // Runs with no arguments, which RefreshRequestsTask does not read.
        task.execute();
    }
}
