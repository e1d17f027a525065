/*
 * Describes one media file and loads its thumbnail through the shared ThumbnailCache.
 * loadThumbnail reports a cached bitmap at once through ThumbnailCallback. Otherwise it queues a
 * request map with the id, orientation, type, context and callback and asks the cache to process
 * its queue. loading stays true until the callback runs.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class MediaItem {
    private WeakReference thumbnailRef = null;
    public long   mediaId      = 0;
    public String filePath     = null;
    Date   dateTaken    = null;
    int    orientation  = 0;
    public long   fileSize     = 0;
    public MediaType mediaType   = MediaType.UNKNOWN;
    String name         = null;
    boolean loading     = false;
    boolean ready       = false;
    
    /**
     * Replaces a missing date with the epoch and stores it, so callers never get null;
     * MonthGroup.getTitle shows the no-date title for a group dated at the epoch.
     */
    public final Date getDate() {
        if (dateTaken == null) {
            dateTaken = new Date(0);
        }
        return dateTaken;
    }

    public final void loadThumbnail(Context context, BitmapCallback callback) {
        loading = true;
        ThumbnailCache thumbnailCache = ThumbnailCache.getInstance();
        long mediaId = this.mediaId;
        int orientation = this.orientation;
        MediaType mediaType = this.mediaType;
        ThumbnailResultListener listener = new ThumbnailCallback(this, callback);
        Bitmap bitmap = thumbnailCache.getCachedBitmap(mediaId);
        if (bitmap != null) {
            // A cache hit calls back synchronously, which also clears loading before this method
            // returns.
            listener.onThumbnailLoaded(bitmap);
        } else {
            // queue a load request unless an equal one is already pending
            Map map = new HashMap();
            map.put("identifier", mediaId);
            map.put("orientation", orientation);
            map.put("mediaType", mediaType);
            map.put("context", context);
            map.put("completionHandler", listener);
            if (!thumbnailCache.pendingRequests.contains(map)) {
                thumbnailCache.pendingRequests.add(map);
                // processQueue takes the newest request, this one, unless 20 tasks are already
                // running.
                thumbnailCache.processQueue();
            }
        }
    }

    /**
     * The file name of filePath unless a name was set.
     */
    public final String getName() {
        if (name == null && filePath != null) {
            return new File(filePath).getName();
        }
        return name;
    }

    /**
     * Only reads the cache and starts no load; use loadThumbnail for that.
     */
    public final Bitmap getThumbnail() {
        return ThumbnailCache.getInstance().getCachedBitmap(mediaId);
    }
}
