/*
 * Bridges a bitmap download to a CompletionListener. When the bitmap arrives, it only calls
 * onComplete and ignores both the bitmap and the stored Album.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class BitmapLoadCallback implements BitmapDownloadCallback {

    final Album owner;
    final CompletionListener callback;

    BitmapLoadCallback(Album group, CompletionListener listener) {
        owner = group;
        callback = listener;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        callback.onComplete();
    }
}
