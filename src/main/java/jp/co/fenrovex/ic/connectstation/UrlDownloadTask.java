/*
 * Runs as an AsyncTask: doInBackground does the blocking GET and decode off the main thread and
 * returns a Bitmap or null. onPostExecute then updates the manager's cache and its activeDownloads
 * count, which it shares with the manager, before telling the callback.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.fenrovex.ic.connectstation.preview.ImageUtils;

/**
 * Fetches one image from the station, turns it by its orientation and caches it under the key
 * getCachedBitmap reads; then frees its download slot and starts the next queued download.
 */
final class UrlDownloadTask extends AsyncTask {
    final AssetTransferManager manager;
    private final URL url;
    private final Orientation orientation;
    private final BitmapDownloadCallback callback;

    UrlDownloadTask(AssetTransferManager manager, URL url, Orientation orientation, BitmapDownloadCallback callback) {
        this.manager = manager;
        this.url = url;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) this.url.openConnection();
            connection.setRequestMethod("GET");
            // The read timeout is 180000 ms, three minutes, and the connect timeout is 15000 ms,
            // fifteen seconds.
            connection.setReadTimeout(180000);
            connection.setConnectTimeout(15000);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and the rotation is then
                // skipped.
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
            if (bitmap != null) {
                // Orientation follows the EXIF order, so ordinal + 1 is the EXIF value.
                bitmap = ImageUtils.rotateBitmap(bitmap, this.orientation.ordinal() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            // The connection is closed whether the fetch succeeded or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap bitmap = (Bitmap) object;
        if (bitmap != null) {
            // The key is the URL text followed by the orientation name, so one URL fetched at two
            // orientations is cached as two entries; a null result is never cached.
            this.manager.bitmapCache.a(this.url.toString() + this.orientation.toString(), bitmap);
        }
        // The count is lowered first, so startNextDownload runs with this task's slot already
        // freed, on success and on failure alike.
        this.manager.activeDownloads--;
        this.manager.startNextDownload();
        // The callback is optional and receives null when the fetch failed.
        if (this.callback != null) {
            this.callback.onBitmapLoaded(bitmap);
        }
    }
}
