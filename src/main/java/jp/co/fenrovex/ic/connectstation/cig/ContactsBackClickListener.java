/*
 * Back-button listener that ContactsFragment.x() attaches to the navigation bar. A click calls
 * showSettingsMenu on the CigSettingActivity passed in at construction.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

/**
 * 戻るボタン押下時の処理実行用リスナー。
 */
final class ContactsBackClickListener implements View.OnClickListener{
    /** 所持しているフラグメント。 */
    final ContactsFragment fragment;
    final CigSettingActivity activity;

    /**
     * コンストラクタ。
     * @param fragment 所持しているフラグメント。
     */
    ContactsBackClickListener(
            ContactsFragment fragment,
            CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Navigation is handed entirely to the activity; the list screen keeps no state of its own
        // to save.
        activity.showSettingsMenu();
    }
}
