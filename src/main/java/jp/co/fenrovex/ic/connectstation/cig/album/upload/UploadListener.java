package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * UploadRunner calls onResult exactly once per pass, cancellation included. onItemProgress gets
 * chunk 0 for duplicates and the total chunk count for reused multi-chunk contents.
 */
public interface UploadListener {
    /**
     * Notifies the beginning of upload work for each card content item.
     *
     * @param item
     *            the beginning item of the uploading.
     * @param chunk
     *            the number of the chunk being uploaded for the item.
     */
    public void onItemProgress(MediaItem item, int chunk);

    /**
     * Notifies the completion of upload work for each card content item.
     *
     * @param item
     *            the finished item of the uploading.
     */
    public void onItemComplete(MediaItem item);

    /**
     * Notification of the completion of the task regardless of whether the task
     * succeeded or failed.
     *
     * @param code
     *            the error code for this upload task.
     */
    public void onResult(ErrorCode code);
}
