/*
 * Receives ContentDownloadTask's per-album progress, completion and single final-result callbacks.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface DownloadListener {

    void onProgress();
    void onItemCompleted();
    void onResult(ErrorCode result);
}
