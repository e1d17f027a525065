package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * 戻るボタンが押されたときの処理
 */
final class ReceivedRequestsBackClickListener implements View.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // 自分自身のActivity
    final CigSettingActivity activity;
    // コンストラクタ
    ReceivedRequestsBackClickListener(CigReceiveRequestFragment fragment, CigSettingActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }
    // 押されたときの処理
    @Override
    public final void onClick(View v) {
        // 要求をリセット
        // Runs on every back press, whether or not any request was accepted or rejected, and
        // always before the menu opens.
        ShareManager.getInstance().shareInfoList.markReceivedAsRead();

        // メニュー画面へ戻る
        activity.showSettingsMenu();
    }
}
