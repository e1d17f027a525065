/*
 * Passes a loaded thumbnail to the ProgressFragment reached through the parent ThumbnailRunnable's
 * own parent, so the progress screen can display it.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ConvertProgressThumbnailCallback implements BitmapCallback {
    final ThumbnailRunnable parent;

    ConvertProgressThumbnailCallback(final ThumbnailRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        ProgressFragment.showThumbnail(this.parent.parent.owner, bitmap);
    }
}
