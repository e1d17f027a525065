/*
 * Positive-button handler that reports the items as removed through the fragment callback, passing
 * null as the first argument; when no callback is set, the click does nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.List;

final class OkClickListener implements DialogInterface.OnClickListener {
    final UploadBatchResultHandler parent;
    final List items;

    OkClickListener(final UploadBatchResultHandler parent, final List items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.parent.owner.callback != null) {
            this.parent.owner.callback.onItemsRemoved(null, this.items);
        }
    }
}
