/*
 * Loads one preview page's image into a disk cache on a background thread. It first measures the
 * image, then fetches the first given path under a key built from the info and the position. On
 * completion or cancellation, every listener in the owner's activeTasks list gets the cache
 * version, the position and a status.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.preview.cache.BitmapDiskCache;
import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

public final class PreviewLoadTask extends AsyncTask {
    final PreviewCacheManager owner;
    /**
     * Hands this task's cancelled state to fetchIntoCache, so a long fetch can stop early after
     * cancel.
     */
    private final CancelSignal cancelCheck = new CancelChecker(this);
    private final BitmapDiskCache album;
    private final String key;
    private final int position;
    private final PreviewInfo info;

    public PreviewLoadTask(PreviewCacheManager owner, BitmapDiskCache album, PreviewInfo info, int position) {
        this.owner = owner;
        this.album = album;
        // The key is computed once, at construction, from the info and the position.
        this.key = PreviewCacheManager.buildCacheKey(info, position);
        this.position = position;
        this.info = info;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] arrayOfPath = (String[]) params;
        this.info.loadDimensions(null);
        // Only params[0] is used as the source path. The returned Integer becomes the status
        // passed to the listeners in onPostExecute.
        return PreviewCacheManager.fetchIntoCache(this.album, arrayOfPath[0], this.key, this.cancelCheck);
    }

    @Override
    protected final void onCancelled(Object result) {
        super.onCancelled((Integer) result);
        // 99 reports a cancelled load to the listeners
        for (LoadListener listener : (ArrayList<LoadListener>) this.owner.activeTasks) {
            // album.version is read when the result is delivered, not when the task started.
            listener.onLoadUpdate(this.album.version, this.position, 99);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer result2 = (Integer) result;
        super.onPostExecute(result2);
        for (LoadListener listener : (ArrayList<LoadListener>) this.owner.activeTasks) {
            listener.onLoadUpdate(this.album.version, this.position, result2);
        }
    }
}
