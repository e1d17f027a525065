/*
 * When an error dialog is cancelled, reports the collected errors to the owner's callback through
 * onItemsAdded with null added items. If the callback is null, nothing is reported.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.List;

final class DownloadErrorCancelListener implements DialogInterface.OnCancelListener {
    final ErrorDialogHandler parent;
    final List errors;

    DownloadErrorCancelListener(ErrorDialogHandler parent, List errors) {
        this.parent = parent;
        this.errors = errors;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.parent.owner.callback != null) {
            this.parent.owner.callback.onItemsAdded(null, this.errors);
        }
    }
}
