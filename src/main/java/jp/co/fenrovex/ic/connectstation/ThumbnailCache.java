/*
 * Shared cache and request queue for media thumbnails. MediaItem adds request maps to
 * pendingRequests and calls processQueue, which starts one ThumbnailLoadTask per call on the
 * AsyncTask thread pool while fewer than 20 are active. Each finished task hands over its bitmap,
 * decrements activeTasks and calls processQueue again, so the queue drains one request per
 * completion.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public final class ThumbnailCache {
    private static ThumbnailCache instance = new ThumbnailCache();
    ArrayList pendingRequests = new ArrayList();
    android.support.v4.f.g cache;
    int activeTasks = 0;
    
    private ThumbnailCache() {
        // Heap limit in kilobytes, with one eighth of it for the cache; a 256 MB limit gives
        // 262144 and 32768, in the same unit BitmapLruCache.b measures.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        this.cache = new BitmapLruCache(this, cacheSize);
    }
    
    public static ThumbnailCache getInstance() {
        return instance;
    }
    
    public final Bitmap getCachedBitmap(long identifier) {
        return (Bitmap) this.cache.a(String.valueOf(identifier));
    }
    
    final void processQueue() {
        if (this.pendingRequests.size() == 0 || this.activeTasks >= 20) {
            return;
        }
        // The newest request is taken first.
        Map map = (Map) this.pendingRequests.get(this.pendingRequests.size() - 1);
        if (map == null) {
            return;
        }
        this.pendingRequests.remove(map);
        long identifier = (Long) map.get("identifier");
        int orientation = (Integer) map.get("orientation");
        MediaType mediaType = (MediaType) map.get("mediaType");
        Context context = (Context) map.get("context");
        ThumbnailResultListener completionHandler = (ThumbnailResultListener) map.get("completionHandler");
        ThumbnailLoadTask task =
                new ThumbnailLoadTask(this, identifier, orientation, mediaType, context, completionHandler, (byte) 0);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            // A rejected request goes back to the end of the queue, so it is the next one taken,
            // and a retry is posted 100 ms later; activeTasks is not raised.
            this.pendingRequests.add(map);
            new Handler().postDelayed(new RetryThumbnailLoadRunnable(this), 100L);
            return;
        } catch (Exception e) {
            // Any other failure reports null to the requester and drops the request.
            completionHandler.onThumbnailLoaded(null);
            return;
        }
        this.activeTasks++;
    }
}
