/*
 * Reload button handler for the contacts screen. Each click shows the activity's progress
 * indicator and then starts a new ReloadContactsTask for the fragment, so repeated clicks each
 * start their own task.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

/**
 * 更新ボタン押下時のイベントハンドラ。
 */
final class ContactsReloadClickListener implements View.OnClickListener{
    /** このリスナーが登録されたFragment。 */
    final ContactsFragment fragment;
    /** アクティビティ */
    final CigSettingActivity activity;

    /**
     * コンストラクタ。
     * @param fragment 登録時のFragment。
     */
    ContactsReloadClickListener(
            ContactsFragment fragment,
            CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ローディング用ダイアログを表示する
        activity.showProgress();
        // 送信先を再読み込みする
        new ReloadContactsTask(fragment).execute();
    }
}
