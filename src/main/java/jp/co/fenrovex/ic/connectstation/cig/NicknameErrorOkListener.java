/*
 * Handles a dialog button click by doing nothing; it only keeps the AccountSettingFragment it was
 * created for, which onClick never reads.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class NicknameErrorOkListener implements
DialogInterface.OnClickListener {
    final AccountSettingFragment owner;

    NicknameErrorOkListener(AccountSettingFragment accountSettingFragment) {
        this.owner = accountSettingFragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }
}
