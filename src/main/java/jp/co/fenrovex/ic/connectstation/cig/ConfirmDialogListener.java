/*
 * Dialog button listener that keeps its AccountSettingFragment; onClick does nothing with the
 * dialog or the button.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class ConfirmDialogListener implements
DialogInterface.OnClickListener {
    final AccountSettingFragment owner;

    ConfirmDialogListener(AccountSettingFragment accountSettingFragment) {
        this.owner = accountSettingFragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }
}
