package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

/**
 * Callback interface for receiving returned bitmap resources.
 */
public interface BitmapDownloadCallback {

    /**
     * Called with the loaded bitmap.
     *
     * @param bitmap loaded bitmap or {@code null} when no bitmap is available
     */
    void onBitmapLoaded(Bitmap bitmap);
}
