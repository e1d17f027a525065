/*
 * Negative-button handler of the unsupported-items dialog: it skips copying and hands the error
 * list, with no items, to the progress fragment's callback if one is set.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.List;

final class DownloadErrorCancelButtonListener implements DialogInterface.OnClickListener {
    final ErrorDialogHandler parent;
    final List errors;

    DownloadErrorCancelButtonListener(ErrorDialogHandler parent, List errors) {
        this.parent = parent;
        this.errors = errors;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.parent.owner.callback != null) {
            this.parent.owner.callback.onItemsAdded(null, this.errors);
        }
    }
}
