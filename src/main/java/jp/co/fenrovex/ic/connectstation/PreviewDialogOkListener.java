/*
 * Dialog button handler that asks its progress fragment to retry the CIG transfer when the button
 * is pressed.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class PreviewDialogOkListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;

    PreviewDialogOkListener(ProgressFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProgressFragment.retryCigTransfer(this.owner);
    }
}
