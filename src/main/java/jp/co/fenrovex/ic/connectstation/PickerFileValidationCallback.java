/*
 * Handles the result of checking a picked file. A non-null status means the file can't be
 * transferred, so an OK alert naming JPEG and MP4 is shown, worded for sending or for uploading
 * according to cigSend. The item's mediaId is then recorded in MediaLibrary's pendingItems, the
 * item is deselected in the picker, and the saved selection is updated. A null status changes
 * nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;

final class PickerFileValidationCallback implements ItemResultCallback {
    final ImagePickerFragment owner;
    final MediaItem item;
    final IndexPath position;

    PickerFileValidationCallback(ImagePickerFragment owner, MediaItem item, IndexPath position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onItemResult(TransferStatus status, Long itemId) {
        if (status != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.j());
            if (owner.cigSend)
            {
                builder.setMessage(owner.a(R.string.ms_SendNotSupport, "JPEG,MP4"));
            }
            else
            {
                builder.setMessage(owner.a(R.string.ms_UploadNotSupport, "JPEG,MP4"));
            }
            builder.setPositiveButton(owner.a(R.string.gl_OK), new UploadDialogClickListener(this));
            builder.show();
            // The contains check keeps each mediaId in pendingItems at most once.
            if (!MediaLibrary.getInstance().pendingItems.contains(item.mediaId)) {
                MediaLibrary.getInstance().pendingItems.add(item.mediaId);
            }
            owner.adapter.setItemSelected(position, false);
            owner.saveSelectedIds();
            return;
        }
    }
}
