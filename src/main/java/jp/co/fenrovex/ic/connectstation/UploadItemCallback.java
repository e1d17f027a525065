package jp.co.fenrovex.ic.connectstation;

import java.util.Collections;

/**
 * Callback that processes a single {@link MediaItem} upload completion.
 */
final class UploadItemCallback implements ErrorCallback {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Media item being uploaded.
     */
    final MediaItem item;

    /**
     * Item number passed to the next upload.
     */
    final Long itemNumber;

    /**
     * Path passed to the next upload.
     */
    final String path;

    /**
     * Active session for communicating with the remote host.
     */
    final ConnectSession request;

    /**
     * Creates the callback.
     *
     * @param manager owner transfer manager
     * @param item media item being uploaded
     * @param itemNumber item number passed to the next upload
     * @param path path passed to the next upload
     * @param request active session
     */
    UploadItemCallback(AssetTransferManager manager, MediaItem item, Long itemNumber, String path, ConnectSession request) {
        this.manager = manager;
        this.item = item;
        this.itemNumber = itemNumber;
        this.path = path;
        this.request = request;
    }

    @Override
    /**
     * Handles the completion of an upload operation and schedules the next item.
     */
    public final void onError(TransferStatus status) {
        // A null status means the item uploaded without error.
        if (null != status) {
            this.manager.uploadErrors.add(status);
            // Only a status that isUnsupportedOnly accepts lets the batch go on. Any other error
            // cancels the remaining uploads.
            if (!AssetTransferManager.isUnsupportedOnly(Collections.singletonList(status))) {
                this.manager.cancelUpload();
            }
            // The item is reported done with its single error before the queue moves on.
            this.manager.uploader.onItemDone(this.item, Collections.singletonList(status));
        } else {
            this.manager.uploader.onItemDone(this.item, null);
        }
        // This runs on both paths, so the queue advances even after an error or a cancel.
        AssetTransferManager.uploadNextAsset(this.manager, this.itemNumber, this.path, this.request);
    }
}
