package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Background task responsible for streaming a remote asset to disk.
 */
final class FileDownloadTask extends AsyncTask<Void, Float, Void> {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * URL of the file to download.
     */
    private URL url;

    /**
     * Local file copied instead of downloading, when it exists.
     */
    private File existingFile;

    /**
     * Destination directory for the downloaded file.
     */
    private File directory;

    /**
     * Listener notified with results.
     */
    private DownloadListener listener;

    /**
     * Last reported progress value.
     */
    private float lastProgress;

    /**
     * Total number of bytes to download.
     */
    private long totalLength;

    /**
     * Bytes downloaded so far.
     */
    private long bytesRead;

    /**
     * Connection used to download the file.
     */
    HttpURLConnection connection;

    /**
     * HTTP response code returned by the remote host.
     */
    Integer responseCode;

    /**
     * File instance representing the downloaded content.
     */
    private File outFile;

    /**
     * Random file name used to avoid collisions.
     */
    private String fileName;

    /**
     * Creates the download task with specified parameters.
     *
     * @param manager owner transfer manager
     * @param url URL of the file to download
     * @param existingFile local file copied instead of downloading, when it exists
     * @param dir target directory
     * @param listener listener to notify with progress and completion
     */
    FileDownloadTask(AssetTransferManager manager, URL url, File existingFile, File dir, DownloadListener listener) {
        super();
        this.connection = null;
        this.responseCode = null;
        this.directory = null;
        // Each task writes to a fresh random ".jpg" name in the target directory, so tasks don't
        // overwrite each other's output.
        this.fileName = UUID.randomUUID().toString() + ".jpg";
        this.lastProgress = 0.0f;
        this.manager = manager;
        this.url = url;
        this.existingFile = existingFile;
        this.directory = dir;
        this.listener = listener;
        // The task registers itself as the manager's current download as soon as it is
        // constructed, before it runs.
        manager.downloadTask = this;
    }

    /**
     * Streams the remote resource to disk.
     *
     * @param params ignored parameters
     * @return always {@code null}
     */
    @Override
    protected Void doInBackground(Void... params) {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            if (this.isCancelled()) {
                return null;
            }

            // An existing local file is copied instead of downloaded. The connection then stays
            // null, which later marks the result as 200.
            if (null != this.existingFile && this.existingFile.exists()) {
                this.totalLength = this.existingFile.length();
                input = new BufferedInputStream(new FileInputStream(this.existingFile));
            } else {
                this.connection = (HttpURLConnection) this.url.openConnection();
                this.connection.setRequestMethod("GET");
                // Reads may stall for up to 180 s; connecting may take up to 15 s.
                this.connection.setReadTimeout(180000);
                this.connection.setConnectTimeout(15000);
                this.connection.connect();
                // This is -1 when the server sends no length. Progress is then negative and no
                // update is published.
                this.totalLength = this.connection.getContentLength();
                input = new BufferedInputStream(this.url.openStream());
            }

            this.outFile = new File(this.directory, this.fileName);
            // Any leftover file with the same name is deleted before writing.
            if (this.outFile.exists()) {
                this.outFile.delete();
                this.outFile = new File(this.directory, this.fileName);
            }
            output = new BufferedOutputStream(new FileOutputStream(this.outFile));
            this.bytesRead = 0;
            byte[] buffer = new byte[1024];
            int readSize = 0;

            while ((readSize = input.read(buffer)) != -1) {
                // Cancellation is checked once per 1024-byte chunk. The partial file is removed
                // and outFile set to null, so the listener receives null.
                if (this.isCancelled()) {
                    // Stop and remove the partial file when cancelled.
                    if (this.outFile != null && this.outFile.exists()) {
                        this.outFile.delete();
                        this.outFile = null;
                    }
                    break;
                } else {
                    output.write(buffer, 0, readSize);
                    this.bytesRead += readSize;
                    float progress = (float) this.bytesRead / (float) this.totalLength;
                    // An update is published only after progress grows by 0.01. For a
                    // 10,000,000-byte file that is about every 100,000 bytes.
                    if (progress - this.lastProgress >= 0.01) {
                        this.publishProgress(progress);
                        this.lastProgress = progress;
                    }
                }
            }

            if (this.connection != null) {
                // The status is read after the body has been streamed. Only a 200 keeps the file.
                this.responseCode = this.connection.getResponseCode();
            } else {
                // Copied from a local file; treat as success.
                this.responseCode = 200;
            }

            input.close();
            output.close();
        } catch (Exception ex) {
            // Exceptions are swallowed. If one escapes before a status is set, responseCode stays
            // null and onPostExecute deletes the file.
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            // The connection is released on every path, including failure and cancellation.
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
        }
        return null;
    }

    @Override
    /**
     * Ensures cancelled downloads do not leave partial files behind.
     */
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel. The listener then receives
        // a null file and whatever code was read.
        if (this.outFile != null && this.outFile.exists()) {
            this.outFile.delete();
            this.outFile = null;
        }
        if (null != this.listener) {
            this.listener.onDownloaded(this.outFile, this.responseCode);
            // The listener is cleared so it is notified at most once.
            this.listener = null;
        }
    }

    @Override
    /**
     * Removes the file on failure and notifies the listener.
     */
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Anything other than a completed, uncancelled 200 deletes the file, so the listener
        // receives null.
        if (this.isCancelled() || null == this.responseCode || this.responseCode.intValue() != 200) {
            if (this.outFile != null && this.outFile.exists()) {
                this.outFile.delete();
                this.outFile = null;
            }
        }
        if (null != this.listener) {
            this.listener.onDownloaded(this.outFile, this.responseCode);
            this.listener = null;
        }
    }

    @Override
    /**
     * Emits progress updates to the registered listener.
     */
    protected void onProgressUpdate(Float... progress) {
        // After completion the listener is null, and late progress is dropped.
        if (null != this.listener) {
            this.listener.onProgress(progress[0]);
        }
    }
}
