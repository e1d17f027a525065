package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

/**
 * Shows the thumbnail loaded for ThumbnailRunnable once the bitmap is available.
 */
final class ThumbnailCallback3 implements BitmapCallback {
    final ThumbnailRunnable parent;

    ThumbnailCallback3(final ThumbnailRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        ProgressFragment.showThumbnail(this.parent.parent.owner, bitmap);
    }
}
