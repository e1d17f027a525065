/*
 * UI-thread update for one found peer item. It publishes fractional send progress in steps, and
 * for the first item only it sets the progress count and shows that item's thumbnail, loading it
 * first when needed.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ThumbnailProgressRunnable implements Runnable {
    final CigSendStatusListener parent;
    final int index;
    final int size;
    final MediaItem thumbnail;

    ThumbnailProgressRunnable(final CigSendStatusListener parent, final int index, final int size, final MediaItem thumbnail) {
        this.parent = parent;
        this.index = index;
        this.size = size;
        this.thumbnail = thumbnail;
    }

    @Override
    public void run() {
        // A zero total is skipped so the division below never runs with zero.
        if (this.parent.parent.total != 0.0f) {
            final float n = (this.index + 1) / this.parent.parent.total;
            // Publishing is throttled to steps of at least 0.01. With total 250 and lastProgress
            // 0, index 0 gives 0.004 and is not published, while index 2 gives 0.012 and is.
            if (n - this.parent.parent.lastProgress >= 0.01) {
                this.parent.parent.publish(new Float[] { n });
                this.parent.parent.lastProgress = n;
            }
        }
        if (this.index == 0) {
            // With more than one item, the count shown is size + 1, where size is the
            // selectedItems size captured at posting; a single item shows 1.
            this.parent.parent.owner.updateProgress((this.parent.parent.items.size() > 1) ? (this.size + 1) : 1);
            if (this.thumbnail != null) {
                final Bitmap bitmapThumbnail = this.thumbnail.getThumbnail();
                // A missing bitmap is loaded asynchronously, and only while the fragment has an
                // activity.
                if (bitmapThumbnail == null) {
                    if (this.parent.parent.owner.getActivity() != null) {
                        this.thumbnail.loadThumbnail(this.parent.parent.owner.getActivity(), new ThumbnailBitmapCallback(this));
                    }
                }
                else {
                    ProgressFragment.showThumbnail(this.parent.parent.owner, bitmapThumbnail);
                }
            }
        }
    }
}
