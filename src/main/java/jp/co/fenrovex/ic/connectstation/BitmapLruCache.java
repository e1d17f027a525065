/*
 * Thumbnail store for ThumbnailCache whose entry sizes are counted in kilobytes.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class BitmapLruCache extends android.support.v4.f.g {
    final ThumbnailCache owner;

    BitmapLruCache(ThumbnailCache owner, int maxMemory) {
        super(maxMemory);
        this.owner = owner;
    }

    /**
     * Each bitmap counts as its byte count divided by 1024, rounded down; a 100×100 ARGB_8888
     * bitmap of 40000 bytes counts as 39.
     */
    @Override
    protected final int b(Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getByteCount() / 1024;
    }
}
