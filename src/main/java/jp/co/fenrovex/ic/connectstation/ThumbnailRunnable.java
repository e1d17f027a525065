/*
 * On the UI thread, shows a conversion result item. It updates the progress index when more than
 * one item is expected, then displays the item's thumbnail, loading it first when none is cached.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ThumbnailRunnable implements Runnable {
    final TransferListener parent;
    final int index;
    final MediaItem thumbnail;

    ThumbnailRunnable(final TransferListener parent, final int index, final MediaItem thumbnail) {
        this.parent = parent;
        this.index = index;
        this.thumbnail = thumbnail;
    }

    @Override
    public void run() {
        // With a totalCount of 1 or less, the shown count is left unchanged.
        if (this.parent.owner.totalCount > 1) {
            this.parent.owner.updateProgress(this.index);
        }
        final Bitmap bitmapThumbnail = this.thumbnail.getThumbnail();
        if (bitmapThumbnail == null) {
            // The loaded bitmap arrives later through ConvertProgressThumbnailCallback.
            this.thumbnail.loadThumbnail(this.parent.owner.getActivity(), new ConvertProgressThumbnailCallback(this));
        }
        else {
            ProgressFragment.showThumbnail(this.parent.owner, bitmapThumbnail);
        }
    }
}
