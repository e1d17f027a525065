/*
 * Callbacks that report a result code with its media item, progress, status codes, and samples
 * with presentation times.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.MediaItem;

public interface MovieCallback {
    void onResult(int resultCode, MediaItem item);
    void onProgress(float progress);
    void onStatus(int statusCode);
    void onSamples(List samples, List samplePresentationTimesUs);
}
