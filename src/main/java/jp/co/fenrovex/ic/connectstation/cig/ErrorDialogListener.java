/*
 * Listener for the OK button of the dialog from ContactsFragment.showErrorDialog. Its onClick is
 * empty, so pressing OK only closes the dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * ダイアログのOkボタン押下時のリスナー。
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {
    /** Fragment。 */
    final ContactsFragment fragment;

    /**
     * コンストラクタ。
     * @param fragment フラグメント
     */
    ErrorDialogListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // OKボタンが押された時の処理は無し。
    }
}
