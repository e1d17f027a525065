package jp.co.fenrovex.ic.connectstation;

import java.util.List;

/**
 * Listener interface notifying callbacks about the upload progress and results.
 */
public interface UploadTaskListener {

    /**
     * Invoked with progress updates.
     *
     * @param progress normalized progress percentage
     */
    void onProgress(Float progress);

    /**
     * Invoked with the errors collected during the session.
     *
     * @param errors errors collected during the session
     */
    void onErrors(List<TransferStatus> errors);

    /**
     * Invoked with an item being uploaded.
     *
     * @param item media item being uploaded
     */
    void onItem(MediaItem item);

    /**
     * Invoked when an item has been uploaded or skipped.
     *
     * @param item media item that completed the upload workflow
     * @param errors optional errors associated with the item
     */
    void onItemDone(MediaItem item, List<TransferStatus> errors);
}
