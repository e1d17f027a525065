/*
 * Disk cache of bitmap files keyed by string, with an in-memory map from key to file path capped
 * at 1024 entries. File paths follow a fixed prefix made from the directory and version, so a key
 * missing from the map is still found when its file exists, and is then registered. When put
 * pushes the map past its cap, the least recently used entries are dropped and their files
 * deleted. decodeBitmap opens the file twice: once to read bounds and choose a sample size, and
 * once to decode.
 */
package jp.co.fenrovex.ic.connectstation.preview.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.preview.FullSkipInputStream;

public final class BitmapDiskCache {

    /**
     * Maps each key to its file path. Changes made directly through this public field do not
     * update size.
     */
    public final HashMap entries;
    private final String prefix;
    private final int maxSize;
    /**
     * Set to entries.size() after each put and each eviction.
     */
    private int size;
    /**
     * Only read into the prefix at construction, so changing it later leaves file paths unchanged.
     */
    public int version;

    public BitmapDiskCache(String path, int version) throws IOException {
        if (path == null) {
            throw new IOException();
        }
        // Access-ordered, so the least recently used entry is evicted first
        this.entries = new LinkedHashMap(1024, 0.75F, true);
        this.maxSize = 1024;
        this.size = 0;
        this.version = version;
        // For example, path "/d" and version 3 give the prefix "/d/3_cache_", so key "k" maps to
        // "/d/3_cache_k.data".
        this.prefix = path + File.separator + String.valueOf(version) + "_cache_";
    }

    /**
     * Evicts entries until size is no more than limit or the map is empty, deleting the file
     * behind each removed entry that has a path.
     */
    private void trimToSize(int limit) {
        while (this.size > limit && !this.entries.isEmpty()) {
            // Because the map is access-ordered, the first entry in iteration is the least
            // recently used one.
            Map.Entry eldest = (Map.Entry) this.entries.entrySet().iterator().next();
            this.entries.remove(eldest.getKey());
            this.size = this.entries.size();
            if (eldest.getValue() != null) {
                new File((String) eldest.getValue()).delete();
            }
        }
    }

    /**
     * Returns null when no file opens or decoding fails. With size > 0, a bounds-only pass first
     * sets inSampleSize; with size <= 0, the bitmap decodes at full size with null options.
     */
    public final Bitmap decodeBitmap(String key, int size) {
        InputStream stream = null;
        BitmapFactory.Options options = null;
        Bitmap decodeStream = null;
        if (size > 0) {
            stream = this.openStream(key);
            if (stream != null) {
                try {
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FullSkipInputStream(stream), null, options);
                    // For example, a 4000x3000 image with size 1000 gives ceil(3000/1000) = 3,
                    // while an 800x600 image keeps 1 because neither side exceeds 1000.
                    options.inSampleSize = options.outWidth > 0 && options.outHeight > 0
                            && (options.outWidth > size || options.outHeight > size)
                            ? (int) Math.ceil((float) Math.min(options.outWidth, options.outHeight) / ((float) size))
                            : 1;
                    options.inJustDecodeBounds = false;
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    // The bounds pass consumes this stream, which is why a fresh one is opened
                    // below for the real decode.
                    closeQuietly(stream);
                }
            }
        } else {
            options = null;
        }
        stream = this.openStream(key);
        try {
            // If the bounds pass threw after setting inJustDecodeBounds, this reset keeps the
            // second pass returning pixels instead of only bounds.
            if (options != null) {
                options.inJustDecodeBounds = false;
            }
            if (stream != null) {
                decodeStream = BitmapFactory.decodeStream(new FullSkipInputStream(stream), null, options);
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        } finally {
            closeQuietly(stream);
        }
        return decodeStream;
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final String getFilePath(String key) {
        // A null key maps to the prefix followed by ".data".
        return key == null ? this.prefix + ".data" : this.prefix + key + ".data";
    }

    public final void clear() {
        synchronized (this) {
            // A limit of -1 is below any size, so every entry is removed and every tracked file
            // deleted.
            trimToSize(-1);
        }
    }

    /**
     * Checks the map first, then the disk. A file found on disk is registered through put, which
     * may evict older entries.
     */
    public final boolean contains(String key) {
        synchronized (this) {
            boolean contains = this.entries.containsKey(key);
            if (!contains) {
                String path = getFilePath(key);
                File file = new File(path);
                if (file.exists()) {
                    put(key, path);
                    contains = true;
                }
            }
            return contains;
        }
    }

    public final InputStream openStream(String key) {
        InputStream inputStream;
        synchronized (this) {
            // On an access-ordered map, get also marks the key as most recently used.
            String str = (String) this.entries.get(key);
            File file = str != null ? new File(str) : null;
            inputStream = null;
            if (file != null && file.exists()) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Falls back to the prefix-based path and registers it when it exists. Otherwise
                // it returns null.
                str = getFilePath(key);
                file = new File(str);
                if (file.exists()) {
                    put(key, str);
                    try {
                        inputStream = new FileInputStream(new File(str));
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return inputStream;
    }

    /**
     * Takes no lock of its own; contains and openStream call it while holding this object's
     * monitor. Since maxSize is 1024, the trim runs on every put.
     */
    public final void put(String key, String path) {
        this.entries.put(key, path);
        this.size = this.entries.size();
        if (this.maxSize >= 0) {
            trimToSize(this.maxSize);
        }
    }
}
