/*
 * Runs when the dialog is dismissed by cancel rather than by a button. It reports the items as
 * removed through the fragment callback with a null first argument, as the OK and negative
 * handlers also do.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.List;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final UploadBatchResultHandler parent;
    final List items;

    DialogCancelListener(final UploadBatchResultHandler parent, final List items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.parent.owner.callback != null) {
            this.parent.owner.callback.onItemsRemoved(null, this.items);
        }
    }
}
