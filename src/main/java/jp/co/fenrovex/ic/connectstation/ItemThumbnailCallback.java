/*
 * Receives a thumbnail loaded asynchronously for TransferCallbacks.onItem and shows it on the
 * progress fragment.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ItemThumbnailCallback implements BitmapCallback {
    final TransferCallbacks parent;

    ItemThumbnailCallback(final TransferCallbacks parent) {
        this.parent = parent;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        ProgressFragment.showThumbnail(this.parent.owner, bitmap);
    }
}
