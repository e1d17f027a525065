/*
 * Called with a thumbnail from the cache or a load task, or null on failure.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

public interface ThumbnailResultListener {
    void onThumbnailLoaded(Bitmap bitmap);
}
