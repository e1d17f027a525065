/*
 * Background task that empties the shared TileCache according to the first Integer it is executed
 * with, and returns that mode. Nothing happens if the cache has never been created.
 */
package jp.co.fenrovex.ic.connectstation.tiles.cache;

import android.os.AsyncTask;

public final class TileCacheClearTask
        extends AsyncTask {
    final TileCache cache;

    private TileCacheClearTask(TileCache cache) {
        this.cache = cache;
    }

    public TileCacheClearTask(TileCache cache, byte x) {
        this(cache);
    }

    private static Integer clearTiles(Integer... clearMode) {
        if (clearMode.length >= 2) {
            clearMode[1].intValue();
        }

        if ((TileCache.instance != null)) {
            TileCache cache;
            // 0: drop cached bitmaps and loaded flags, 99: drop cached bitmaps only
            switch (clearMode[0].intValue()) {
                // Mode 0 holds the cache's monitor while it evicts and wipes flags, so code
                // synchronized on the same cache sees both stores emptied at once. If bitmaps is a
                // BitmapLruCache, each eviction also clears that tile's flag.
                case 0:
                    cache = TileCache.instance;
                    synchronized (cache) {
                        if (cache.bitmaps != null) {
                            cache.bitmaps.evictAll();
                        }

                        cache.loadedFlags.clear();
                    }
                    break;
                case 99:
                    cache = TileCache.instance;
                    if ((cache.bitmaps != null)) {
                        cache.bitmaps.evictAll();
                    }
                default:
                    break;
            }

        }
        return clearMode[0];
    }

    @Override
    protected final Object doInBackground(Object[] clearMode) {
        return clearTiles((Integer[]) clearMode);
    }
}
