/*
 * Receives a loaded thumbnail, which is null when loading fails.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
