package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class CancelDialogListener3 implements
DialogInterface.OnClickListener {
    final AccountSettingFragment owner;

    CancelDialogListener3(AccountSettingFragment accountSettingFragment) {
        this.owner = accountSettingFragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }
}
