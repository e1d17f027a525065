/*
 * Receives the result of the upload that CollectionGridAdapter.bindItem queued for one item and
 * updates that cell's fade overlay.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SelectionResultCallback implements ItemResultCallback {
    final MediaItem item;
    final View itemView;
    final CollectionGridAdapter adapter;

    SelectionResultCallback(CollectionGridAdapter adapter, MediaItem item, View itemView)
    {
        this.adapter = adapter;
        this.item = item;
        this.itemView = itemView;
    }

    @Override
    public final void onItemResult(TransferStatus status, Long assetId) {
        if (status != null) {
            // A non-null status adds the mediaId to pendingItems at most once, so later binds show
            // this item faded.
            if (!MediaLibrary.getInstance().pendingItems.contains(item.mediaId)) {
                MediaLibrary.getInstance().pendingItems.add(item.mediaId);
            }
        }

        // Clearing ready allows a later bind to queue another upload.
        item.ready = false;
        itemView.setVisibility(status == null ? View.GONE : View.VISIBLE);
    }
}
