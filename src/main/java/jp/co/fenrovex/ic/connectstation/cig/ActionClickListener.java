package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

/**
 * アクションボタン
 */
final class ActionClickListener implements View.OnClickListener {
    // 自分自身のFragment
    final AccountSettingFragment manager;
    // 自分自身のActivity
    final CigSettingActivity activity;
    // コンストラクタ
    ActionClickListener(AccountSettingFragment manager, CigSettingActivity activity) {
        // On click, hideKeyboard and the menu run only when saveNickname returns true; otherwise
        // the screen stays as it is.
        super();
        this.manager = manager;
        this.activity = activity;
    }
    // クリックされたときの処理
    @Override
    public final void onClick(View clicked) {
        // 保存できた場合のみ
        if (manager.saveNickname()) {
            // 設定を終了
            AccountSettingFragment.hideKeyboard(manager);
            // メニュー画面へ戻る
            activity.showSettingsMenu();
        }
    }
}
