/*
 * Retry click handler that runs ProgressFragment.convertAndUpload again with the fragment, items
 * and session held by the parent UploadBatchResultHandler.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class RetryListener implements DialogInterface.OnClickListener {
    final UploadBatchResultHandler parent;
    final Long id;

    RetryListener(final UploadBatchResultHandler parent, final Long id) {
        this.parent = parent;
        this.id = id;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        ProgressFragment.convertAndUpload(this.parent.owner, this.parent.items, this.parent.item);
    }
}
