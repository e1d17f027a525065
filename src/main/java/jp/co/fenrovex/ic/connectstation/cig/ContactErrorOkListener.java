/*
 * Listener for the OK button of the error dialog that ContactSettingFragment.showErrorDialog
 * builds. Its onClick body is empty, so pressing OK only closes the dialog through the platform's
 * default button handling.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * ダイアログのOkボタン押下時のリスナー。
 */
final class ContactErrorOkListener implements DialogInterface.OnClickListener {
    /** Fragment。 */
    final ContactSettingFragment fragment;

    /**
     * コンストラクタ。
     * @param fragment フラグメント
     */
    ContactErrorOkListener(ContactSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // OKボタンが押された時の処理は無し。
    }
}
