/*
 * Handles the confirm button of a transfer error dialog. In upload mode, if unsupported video was
 * processed and no large-resolution error was reported yet, it reports that error and finishes the
 * upload with the original errors. In download mode, an error list that contains a cancel goes to
 * the callback with no items.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.List;

final class UploadConfirmListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;
    final List errors;
    final ConnectSession album;

    UploadConfirmListener(ProgressFragment owner, List errors, ConnectSession album) {
        this.owner = owner;
        this.errors = errors;
        this.album = album;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.owner.mode == TransferType.Upload) {
            // When the errors already hold UploadLargeResolutionFile, nothing further happens
            // here, and finishUpload is not called either.
            if (!this.errors.contains(TransferStatus.UploadLargeResolutionFile) && ProgressFragment.containsUnsupportedVideo(this.owner.processedItems)) {
                ProgressFragment.showTransferErrors(this.owner, Collections.singletonList(TransferStatus.UploadLargeResolutionFile), this.owner.totalCount, this.album);
                ProgressFragment.finishUpload(this.owner, this.errors);
            }
        } else if (this.owner.mode == TransferType.Download && this.errors.contains(TransferStatus.DownloadCanceled) && this.owner.callback != null) {
            this.owner.callback.onItemsAdded(null, this.errors);
        }
    }
}
