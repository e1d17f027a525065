package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class ThumbnailCallback2 implements BitmapCallback3 {
    final TaskEventListener parent;

    ThumbnailCallback2(TaskEventListener parent) {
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
