/*
 * Passes each non-null loaded bitmap to ProgressFragment.showThumbnail for the fragment held as
 * owner by the TaskEventListener that created this callback.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class DownloadProgressThumbnailCallback implements ContentThumbnailCallback {
    final TaskEventListener parent;

    DownloadProgressThumbnailCallback(TaskEventListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the current preview image unchanged.
        if (bitmap != null) {
            ProgressFragment.showThumbnail(this.parent.owner, bitmap);
        }
    }
}
