/*
 * OK-button listener for CigReceiveFragment's error dialog. It does nothing, so pressing OK only
 * closes the dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final CigReceiveFragment fragment;

    NoOpDialogClickListener(CigReceiveFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No operation
    }
}
