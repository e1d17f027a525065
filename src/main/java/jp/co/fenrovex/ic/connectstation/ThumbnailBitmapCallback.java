/*
 * Shows a thumbnail loaded asynchronously for ThumbnailProgressRunnable on the fragment that owns
 * the send task, reached through the listener and the task.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ThumbnailBitmapCallback implements BitmapCallback {
    final ThumbnailProgressRunnable parent;

    ThumbnailBitmapCallback(final ThumbnailProgressRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        ProgressFragment.showThumbnail(this.parent.parent.parent.owner, bitmap);
    }
}
