/*
 * Handles the cancel button of a transfer progress dialog. It starts a background status recheck
 * stamped with the click time, may finish the upload, and then shows a cancellation dialog that
 * matches the fragment's transfer mode.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.List;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;
    final ConnectSession item;
    final List items;

    CancelClickListener(final ProgressFragment owner, final ConnectSession item, final List items) {
        this.owner = owner;
        this.item = item;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // The click timestamp goes to CancelThread, which passes it as both time arguments of
        // retryStatusCheck.
        new Thread(new CancelThread(this, System.currentTimeMillis())).start();
        // finishUpload is skipped when containsUnsupportedVideo is true for processedItems.
        if (!ProgressFragment.containsUnsupportedVideo(this.owner.processedItems)) {
            ProgressFragment.finishUpload(this.owner, this.items);
        }
        // A mode other than Upload or Download shows no dialog.
        if (this.owner.mode == TransferType.Upload) {
            this.owner.showErrorDialog(Collections.singletonList(TransferStatus.UploadCanceled), this.owner.totalCount, this.item);
        }
        else if (this.owner.mode == TransferType.Download) {
            this.owner.showErrorDialog(Collections.singletonList(TransferStatus.DownloadCanceled), this.owner.totalCount, this.item);
        }
    }
}
