/*
 * A lazily created singleton holding the shared TileManager state. resizeCache must run first: it
 * builds a bitmap LRU cache with the given budget, clears the viewport defaults and marks the
 * state ready. Until then, loadXml and getCache throw IllegalStateException and getTileSource
 * returns null. release marks the state not ready, clears the bitmap and region caches, and then
 * stops, awaits and discards every executor.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import jp.co.fenrovex.ic.connectstation.tiles.cache.BitmapLruCache;
import jp.co.fenrovex.ic.connectstation.tiles.cache.TileCacheClearTask;
import jp.co.fenrovex.ic.connectstation.tiles.cache.TileCache;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiles.render.ThreadPoolEntry;
import jp.co.fenrovex.ic.connectstation.tiles.render.TaskExecutor;

public final class ViewerManager {

    private static ViewerManager instance;

    final TileManager state;

    private ViewerManager() {
        state = new TileManager();
    }

    public static ViewerManager getInstance() {
        if (instance == null) {
            instance = new ViewerManager();
        }
        return instance;
    }

    public final void resizeCache(int budget) {
        TileManager m = state;
        TaskExecutor.ensureInitialized();

        TileCache c = m.bitmapPool;
        // An existing cache is emptied and dropped before it is replaced, so repeated calls do not
        // keep old bitmaps.
        if (c.bitmaps != null) {
            c.bitmaps.evictAll();
            c.bitmaps = null;
        }
        c.bitmaps = new BitmapLruCache(c, budget);
        c.source = new BitmapDecoderAdapter(m);

        // Clearing the viewport makes getCache build fresh defaults on its next call.
        m.viewport = null;
        m.ready = true;
    }

    public final void loadXml(String path, StreamOpener opener) {
        TileManager m = state;
        if (!m.ready) {
            throw new IllegalStateException();
        }
        m.source = opener;
        // The opener is stored before the loader is queued, and the XML is then parsed
        // asynchronously on the LoadXML executor.
        TileSourceLoader loader = new TileSourceLoader(path, m.streamProvider);
        TaskExecutor.setSingleThread("LoadXML");
        TaskExecutor.submit("LoadXML", loader);
    }

    public final void release() {
        TileManager m = state;
        m.ready = false;

        m.bitmapPool.source = null;
        TileCacheClearTask t = new TileCacheClearTask(m.bitmapPool, (byte) 0);
        t.execute(new Integer[]{99, 1});

        m.regionDecoder.regionCache.evictAll();

        // Every executor is told to stop before any is awaited, so they shut down together rather
        // than one after another.
        if (TaskExecutor.executors != null) {
            for (ThreadPoolEntry task : TaskExecutor.executors.values()) {
                if (task != null) task.stop();
            }
            for (ThreadPoolEntry task : TaskExecutor.executors.values()) {
                if (task != null) TaskExecutor.awaitShutdown(task);
            }
            TaskExecutor.executors.clear();
        }
        if (TaskExecutor.poolSizes != null) {
            TaskExecutor.poolSizes.clear();
        }
        // After release the executor maps are null, and resizeCache calls ensureInitialized before
        // tasks are submitted again.
        TaskExecutor.executors = null;
        TaskExecutor.poolSizes = null;
        TaskExecutor.defaultCallback = null;
    }

    final TileDefaults getCache() {
        TileManager m = state;
        if (!m.ready) throw new IllegalStateException();
        // Defaults are created on first use after each resizeCache and are then shared.
        if (m.viewport == null) {
            m.viewport = new TileDefaults();
        }
        return m.viewport;
    }

    final DocumentInfo getTileSource() {
        TileManager m = state;
        return m.ready ? m.tileSet : null;
    }
}
