package jp.co.fenrovex.ic.connectstation;

import java.io.File;

/**
 * Listener used to propagate download progress and results.
 */
interface DownloadListener {

    /**
     * Invoked periodically with normalized download progress.
     *
     * @param progress percentage from 0.0 to 1.0
     */
    void onProgress(Float progress);

    /**
     * Invoked when the download completes.
     *
     * @param result downloaded file or {@code null} on failure
     * @param responseCode HTTP status code returned by the server
     */
    void onDownloaded(File result, Integer responseCode);
}
