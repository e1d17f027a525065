/*
 * Process-wide tile store: loadTile looks a tile up in the bitmap LruCache by a string key, falls
 * back to the TileSource on a miss, caches the result and marks it in a per-page grid of loaded
 * flags. The bitmaps and source fields are assigned from outside and stay null until then, and
 * every use checks for that. BitmapLruCache clears flags on removal, and TileCacheClearTask
 * empties both stores.
 */
package jp.co.fenrovex.ic.connectstation.tiles.cache;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

public final class TileCache {
    static TileCache instance = null;
    public TileSource source = null;
    public LruCache bitmaps = null;
    /**
     * Keyed by pageIndex × 256 + pageCount; each value is a list of rows indexed by y, and each
     * row is a list of Boolean flags indexed by x.
     */
    public final SparseArray loadedFlags = new SparseArray();

    private TileCache() {
    }

    /**
     * Returns null when any of the last three arguments is negative, which makes loadTile skip the
     * cache. loadTile passes its own pageIndex first, so pageIndex 3, pageCount 2, x 5 and y 7
     * give "tile_3_2_5_7".
     */
    public static String tileKey(final int pageCount, final int pageIndex, final int xCoord, final int yCoord) {
        if (pageIndex < 0 || xCoord < 0 || yCoord < 0) {
            return null;
        }
        return "tile_" + pageCount + "_" + pageIndex + "_" + xCoord + "_" + yCoord;
    }

    public static TileCache getInstance() {
        if (instance == null) {
            instance = new TileCache();
        }
        return instance;
    }

    public final Bitmap loadTile(final String imageUri, final int pageIndex, final int pageCount, final int xCoord, final int yCoord, final boolean[] loadToFileFlag, final CancelSignal cancelSignal) {
        // A cancelled request returns null before the flag is touched, so loadToFileFlag keeps
        // whatever the caller put there.
        if (cancelSignal.isCancelled()) {
            return null;
        }
        if (loadToFileFlag != null && loadToFileFlag.length > 0) {
            loadToFileFlag[0] = false;
        }
        final String key = tileKey(pageIndex, pageCount, xCoord, yCoord);
        Bitmap cached = null;
        if (this.bitmaps != null && key != null) {
            cached = (Bitmap) this.bitmaps.get(key);
        }

        Bitmap bitmap;
        if ((cached != null)) {
            bitmap = cached;
        } else {
            if ((this.source != null)) {
                bitmap = this.source.loadBitmap(imageUri, pageIndex, pageCount, xCoord, yCoord, cancelSignal);
            } else {
                bitmap = null;
            }
            // loadToFileFlag[0] ends true only for a bitmap freshly produced by the source; a
            // cache hit or a null result leaves it false.
            if ((bitmap != null)) {
                if ((loadToFileFlag != null) && (loadToFileFlag.length > 0)) {
                    loadToFileFlag[0] = true;
                }

                if ((this.bitmaps != null) && (key != null)) {
                    this.bitmaps.put(key, bitmap);
                }

                this.markLoaded(pageIndex, pageCount, xCoord, yCoord, true);
            }
        }

        return bitmap;
    }

    /**
     * Grows the grid on demand: on an empty page, setting x 1 and y 2 appends three empty rows,
     * pads row 2 to [false, false] and then sets index 1, while other cells keep their values.
     */
    final void markLoaded(int pageIndex, int pageCount, int xCoord, int yCoord, boolean loaded) {
        int flagKey = pageIndex * 256 + pageCount;
        ArrayList pageFlags = (ArrayList) this.loadedFlags.get(flagKey, new ArrayList());
        int rowCount = pageFlags.size();
        int rowIterator;
        if ((rowCount <= yCoord)) {
            rowIterator = rowCount;
            while (( rowIterator <= yCoord)) {
                pageFlags.add(new ArrayList());
                ++rowIterator;
            }
        }

        ArrayList flagRow = (ArrayList) pageFlags.get(yCoord);
        rowCount = flagRow.size();
        int rowIterator1;
        if ((rowCount <= xCoord)) {
            rowIterator1 = rowCount;
            while ((rowIterator1 <= xCoord)) {
                flagRow.add(false);
                ++rowIterator1;
            }
        }

        flagRow.set(xCoord, loaded);
        pageFlags.set(yCoord, flagRow);
        this.loadedFlags.put(flagKey, pageFlags);
    }
}
