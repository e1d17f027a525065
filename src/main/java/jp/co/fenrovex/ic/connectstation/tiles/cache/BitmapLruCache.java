/*
 * Bounds tile bitmaps by their byte size in an LruCache. Whenever an entry leaves without a
 * replacement, it clears the matching loaded flag in the owning TileCache, so that cache's flag
 * grid only marks tiles still held here.
 */
package jp.co.fenrovex.ic.connectstation.tiles.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    final TileCache cache;

    public BitmapLruCache(TileCache cache, int maxSize) {
        super(maxSize);
        this.cache = cache;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object value) {
        final String keyString = (String) key;
        final Bitmap bitmap = (Bitmap) value;

        // Removed without replacement: clear the loaded flag of the tile named by the key
        if (bitmap == null) {
            int[] keyParts = new int[4];
            boolean parsed;
            String[] fields;
            // Only keys in tileKey's format parse: "tile_3_2_5_7" yields parts 3, 2, 5 and 7,
            // which reach markLoaded(3, 2, 5, 7, false); keys without the prefix or with fewer
            // than four fields are ignored.
            if (keyString.startsWith("tile_")
                    && (fields = keyString.substring("tile_".length()).split("_", 4)).length == 4) {
                for (int index = 0; index < 4; index++) {
                    keyParts[index] = Integer.valueOf(fields[index]);
                }
                parsed = true;
            } else {
                parsed = false;
            }

            if ((parsed)) {
                cache.markLoaded(keyParts[0], keyParts[1], keyParts[2], keyParts[3], false);
            }
        }

    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        final Bitmap bitmap = (Bitmap) value;
        int sizeXByY;
        if (bitmap != null) {
            // The size is row bytes times height, so maxSize acts as a byte budget; a 256×256
            // ARGB_8888 tile counts 1024 × 256 = 262144.
            sizeXByY = bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            sizeXByY = 0;
        }

        return sizeXByY;
    }
}
