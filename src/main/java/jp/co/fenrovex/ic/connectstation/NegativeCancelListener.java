/*
 * Negative-button handler that reports the items as removed through the fragment callback, passing
 * null as the first argument. It has the same effect as OkClickListener and DialogCancelListener,
 * and does nothing when no callback is set.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.List;

final class NegativeCancelListener implements DialogInterface.OnClickListener {
    final UploadBatchResultHandler parent;
    final List items;

    NegativeCancelListener(final UploadBatchResultHandler parent, final List items) {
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
