/*
 * Back-button handler on the contact settings screen. It calls saveNickname, and only when that
 * returns true does it hide the keyboard and move to the privacy page. A rejected nickname
 * therefore keeps the user on the screen with the error dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * 戻るボタン押下時のイベントハンドラ。ニックネームを保存する。
 */
final class SaveClickListener implements View.OnClickListener{
    /** このリスナーが登録されたFragment。 */
    final ContactSettingFragment fragment;
    /** アクティビティ */
    final CigSettingActivity activity;

    /**
     * コンストラクタ。
     * @param fragment 登録時のFragment。
     */
    SaveClickListener(
            ContactSettingFragment fragment,
            CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A false result means the error dialog is already showing, so the screen stays open for
        // correction.
        if(fragment.saveNickname()) {
            // ニックネーム保存成功
            // 表示されているView
            View view = fragment.w();
            if(view != null) {
                // ソフトキーボードを隠す
                InputMethodManager inputMethodManager =
                        (InputMethodManager)fragment.j().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                EditText editTextValue = (EditText)view.findViewById(R.id.cig_contact_nickname_value);
                if (editTextValue != null) {
                    inputMethodManager.hideSoftInputFromWindow(editTextValue.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // This runs even when the view is missing or the keyboard could not be hidden, as long
            // as saving succeeded.
            activity.showPrivacyPage();
        }
    }
}
