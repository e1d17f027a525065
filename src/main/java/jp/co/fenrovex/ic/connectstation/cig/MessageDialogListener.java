/*
 * OK-button listener for the no-destination message from CigTopMenuItemClickListener. onClick does
 * nothing, so pressing OK only closes the dialog, as AlertDialog buttons do.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class MessageDialogListener implements
DialogInterface.OnClickListener {
    final CigTopMenuItemClickListener parent;

    MessageDialogListener(CigTopMenuItemClickListener topMenuItemClickListener) {
        this.parent = topMenuItemClickListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // OKボタンが押された
    }
}
