package jp.co.fenrovex.ic.connectstation;

import java.util.List;

/**
 * Listener interface notifying callbacks about transfer progress and results.
 */
public interface DownloadProgressListener {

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
    void onErrors(List errors);

    /**
     * Invoked with an item being processed.
     *
     * @param item item being processed
     */
    void onItem(ContentItem item);

    /**
     * Invoked when an item has been processed.
     *
     * @param item item that completed processing
     * @param errors optional errors associated with the item
     */
    void onItemDone(ContentItem item, List errors);
}
