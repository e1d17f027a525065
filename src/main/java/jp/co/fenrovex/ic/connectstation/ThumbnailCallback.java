/*
 * Passes a thumbnail, possibly null, to the optional BitmapCallback and then marks the MediaItem
 * as no longer loading.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ThumbnailCallback implements ThumbnailResultListener {
    final MediaItem item;
    final BitmapCallback callback;

    ThumbnailCallback(MediaItem item, BitmapCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onThumbnailLoaded(Bitmap bitmap) {
        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
        item.loading = false;
    }
}
