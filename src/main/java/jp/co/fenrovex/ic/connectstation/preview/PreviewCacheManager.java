/*
 * Owns the three BitmapDiskCache instances in the external .preview directory and fills them:
 * fetchIntoCache downloads, copies or thumbnails a source into a cache file and records it, and
 * startTileLoad runs a PreviewLoadTask against the tile cache. reopenCaches must succeed first;
 * until then the caches are null, so isCached gives false and getCachedPath and startTileLoad give
 * null. The lazily built singleton is also read directly by CacheClearTask.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.MediaUtils;
import jp.co.fenrovex.ic.connectstation.preview.cache.BitmapDiskCache;
import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

public final class PreviewCacheManager
{
    private PreviewCacheManager() {}

    static PreviewCacheManager instance = null;
    public static PreviewCacheManager getInstance()
    {
        if (instance == null) {
            instance = new PreviewCacheManager();
        }
        return instance;
    }

    public static boolean isBusy() {
        // True while any ImageUtils.downloadToFile call is still running.
        return ImageUtils.getCounter() > 0;
    }

    public static int getLargeMemoryBytes(Context context)
    {
        int freeMemory = 1024 * 512; // 1MB/2
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getLargeMemoryClass();

        // getLargeMemoryClass is in megabytes, so this is half of it in bytes: a class of 256
        // gives 256 * 524288 = 134217728.
        return memoryClass * freeMemory;
    }

    public static String buildCacheKey(PreviewInfo info, int size)
    {
        // Keys combine the preview key and size, e.g. key abc with size 2 gives abc_2.
        return String.format("%s_%d", info.key, size);
    }

    BitmapDiskCache fullCache;
    BitmapDiskCache tileCache;
    BitmapDiskCache thumbCache;
    final ArrayList activeTasks = new ArrayList();

    public final boolean isCached(PreviewInfo info, int size)
    {
        String key = buildCacheKey(info, size);
        // Only fullCache is consulted; size only changes the key looked up.
        return (fullCache != null) && fullCache.contains(key);
    }
    public final String getCachedPath(String cacheKey)
    {
        String result = null;
        if ((cacheKey != null) && (fullCache != null)) {
            result = (String)fullCache.entries.get(cacheKey);
        }
        return result;
    }

    static int fetchIntoCache(BitmapDiskCache cache, String source, String key, CancelSignal cancelSignal)
    {
        int result = 0;
        if (cache.contains(key)) {
            return result;
        }

        URL url = null;
        String protocol = null;
        try {
            // A plain file path such as /data/a.jpg has no protocol and fails URL parsing, so
            // protocol stays null and the source is handled as a local file.
            url = new URL(source);
            protocol = url.getProtocol();
        }
        catch (Throwable e) {
            protocol = null;
        }

        String path = cache.getFilePath(key);
        if (protocol != null) {
            result = ImageUtils.downloadToFile(path, url, cancelSignal);
        }
        else {
            // Local MP4 sources are stored as a JPEG thumbnail rather than copied; a missing local
            // file gives 99.
            if (MediaUtils.isMp4FileName(source)) {
                result = ImageUtils.saveVideoThumbnail(source, path, cancelSignal);
            }
            else {
                File file = new File(source);
                if (file.exists()) {
                    result = ImageUtils.copyFileTo(path, file, cancelSignal);
                }
                else {
                    result = 99;
                }
            }
        }

        if (result == 0) {
            // The entry is recorded under the cache's lock and only if no other fetch added the
            // key meanwhile, so each key is put once.
            synchronized (cache) {
                if ((cache.entries.get(key) == null) && (path != null)) {
                    cache.put(key, path);
                }
            }
        }

        return result;
    }

    static void clearCaches(PreviewCacheManager manager)
    {
        if (manager.fullCache != null) {
            manager.fullCache.clear();
        }
        if (manager.tileCache != null) {
            manager.tileCache.clear();
        }
        if (manager.thumbCache != null) {
            manager.thumbCache.clear();
        }
    }

    public final PreviewLoadTask startTileLoad(PreviewInfo info, int order)
    {
        PreviewLoadTask task = null;
        if (tileCache != null) {
            String path = info.getPath(1);
            if (path != null) {
                // Returns null when the tile cache is not open or getPath(1) gives null; otherwise
                // the returned task has already been started with that path.
                task = new PreviewLoadTask(this, tileCache, info, order);
                task.execute(new String[]{path});
            }
        }
        return task;
    }

    public static String getTileDirectory(Context context)
    {
        return getCacheDirectory(context, ".tile");
    }
    static String getCacheDirectory(Context context, String addition)
    {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            // Builds the external cache path plus the addition, creating the directory if needed;
            // returns null when there is no external cache directory or it cannot be created.
            String path = cacheDir.getPath() + File.separator + addition;
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            return path;
        }
        return null;
    }

    public final boolean reopenCaches(Context context)
    {
        boolean result = false;
        // The download counter and task list are reset before anything else, so a reopen starts
        // with no recorded work even if storage turns out unavailable.
        ImageUtils.resetCounter();
        activeTasks.clear();

        String state = Environment.getExternalStorageState();
        boolean externalStorage = false;
        if (state != null) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                externalStorage = true;
            }
            else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                externalStorage = false;
            }
            else {
                // Read-only media counts as unavailable; other states fall back to whether the
                // external storage is removable.
                externalStorage = Environment.isExternalStorageRemovable();
            }
        }
        if (externalStorage) {
            String path = getCacheDirectory(context, ".preview");
            if (path != null) {
                File dir = new File(path);
                ImageUtils.deleteRecursively(dir, false);

                if (fullCache != null) {
                    fullCache.clear();
                    fullCache = null;
                }
                if (tileCache != null) {
                    tileCache.clear();
                    tileCache = null;
                }
                if (thumbCache != null) {
                    thumbCache.clear();
                    thumbCache = null;
                }
                // The three caches are opened in turn; if one throws, the earlier ones stay
                // assigned, the rest stay null and false is returned.
                try {
                    fullCache = new BitmapDiskCache(path, 0);
                    tileCache = new BitmapDiskCache(path, 1);
                    thumbCache = new BitmapDiskCache(path, 2);
                    result = true;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
};
