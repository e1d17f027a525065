/*
 * Runs on the UI thread after movie conversion delivers its result lists. It clears the converting
 * state and marks any session invalid. On a failed convert check it shows the error, reports the
 * items as removed and deletes the temporary directory. Otherwise it stores the converted items,
 * starts the transfer service and begins uploading them.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Intent;

import java.io.File;
import java.util.List;

final class TransferFinishRunnable implements Runnable {
    final TransferListener parent;
    final List selected;
    final List requested;

    TransferFinishRunnable(final TransferListener parent, final List selected, final List requested) {
        this.parent = parent;
        this.selected = selected;
        this.requested = requested;
    }

    @Override
    public void run() {
        ProgressFragment.clearConverting(this.parent.owner);
        if (this.parent.item != null) {
            this.parent.item.setSessionValid(false);
        }
        // The branch depends on checkConvertErrors over the original items and the selected list;
        // selected is also what the error dialog and the removal callback receive.
        if (!ProgressFragment.checkConvertErrors(this.parent.owner, this.parent.items, this.selected)) {
            this.parent.owner.showErrorDialog(this.selected, this.parent.owner.totalCount, this.parent.item);
            if (this.parent.owner.callback != null) {
                this.parent.owner.callback.onItemsRemoved(null, this.selected);
            }
            final File file = new File(this.parent.owner.tempDirPath);
            // The directory's contents are deleted first, then the directory itself.
            MediaUtils.deleteRecursively(file);
            file.delete();
        }
        else {
            this.parent.owner.resultItems = this.requested;
            // uploadItems is the original list with converted entries swapped for the requested
            // results, and totalCount is reset to its size before the upload starts.
            this.parent.owner.uploadItems = ProgressFragment.replaceConvertedItems(this.parent.items, this.requested);
            this.parent.owner.getActivity().startService(new Intent(this.parent.owner.getActivity(), DownloadUploadService.class));
            this.parent.owner.totalCount = this.parent.owner.uploadItems.size();
            this.parent.owner.startUpload(this.parent.owner.uploadItems);
        }
    }
}
