/*
 * Dialog button handler tied to a progress fragment whose click has no effect beyond the dialog's
 * default behaviour.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class PreviewNoOpDialogListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;

    PreviewNoOpDialogListener(ProgressFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
