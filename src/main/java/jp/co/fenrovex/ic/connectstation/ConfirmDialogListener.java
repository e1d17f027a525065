/*
 * Positive-button handler of the unsupported-items dialog built by ErrorDialogHandler: it starts
 * copying everything downloaded so far, using the handler's tag.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ErrorDialogHandler parent;

    ConfirmDialogListener(ErrorDialogHandler parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProgressFragment.beginCopy(this.parent.owner, this.parent.owner.downloadedItems, this.parent.tag);
    }
}
