package jp.co.fenrovex.ic.connectstation;

import java.util.Collections;

/**
 * Callback that continues with the download check once the preceding request has finished.
 */
final class ConditionalDownloadCheckCallback implements ItemExistsCallback {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Callback notified with the result.
     */
    final DownloadCheckCallback callback;

    /**
     * Item being processed.
     */
    final ContentItem item;

    /**
     * Creates the callback.
     *
     * @param manager owner transfer manager
     * @param callback callback notified with the result
     * @param item item being processed
     */
    ConditionalDownloadCheckCallback(AssetTransferManager manager, DownloadCheckCallback callback, ContentItem item) {
        this.manager = manager;
        this.callback = callback;
        this.item = item;
    }

    @Override
    /**
     * Continues with the download check when the result is true.
     */
    public final void onBooleanResult(Boolean allowed) {
        // A false result is reported as one ConnectionError, and the download check is skipped.
        // Unboxing a null Boolean here throws NullPointerException.
        if (!allowed) {
            this.callback.onResult(false, Collections.singletonList(TransferStatus.ConnectionError));
        } else {
            this.manager.checkDownload(this.item, this.callback);
        }
    }
}
