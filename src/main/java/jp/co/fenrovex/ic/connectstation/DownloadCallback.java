package jp.co.fenrovex.ic.connectstation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Callback attached to download tasks so that media can be saved or errors processed.
 */
final class DownloadCallback implements DownloadListener {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Metadata for the remote item being downloaded.
     */
    final ContentItem item;

    /**
     * Creates the callback.
     *
     * @param manager owner transfer manager
     * @param item remote item metadata
     */
    DownloadCallback(AssetTransferManager manager, ContentItem item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    /**
     * Handles download completion by either saving the file or reporting errors.
     */
    public final void onDownloaded(File file, Integer statusCode) {
        // A null file covers both failure and cancellation. The manager's cancelled flag decides
        // which status comes first.
        if (null == file) {
            List<TransferStatus> errors = new ArrayList<TransferStatus>();
            if (this.manager.cancelled) {
                errors.add(TransferStatus.DownloadCanceled);
            } else {
                errors.add(TransferStatus.ConnectionError);
            }
            // A 404 adds DownloadError after that status, so the item then reports two errors.
            if (null != statusCode && statusCode.intValue() == 404) {
                errors.add(TransferStatus.DownloadError);
            }
            this.manager.errors.addAll(errors);
            this.manager.listener.onItemDone(this.item, errors);
            // Only the failure path advances the queue from this method. On success the file goes
            // to saveToGallery instead.
            this.manager.processNextItem();
        } else {
            // Successfully obtained the file; store it.
            this.manager.saveToGallery(file, this.item);
        }
    }

    @Override
    /**
     * Forwards progress updates to the registered listener.
     */
    public final void onProgress(Float progress) {
        this.manager.listener.onProgress(progress);
    }
}
