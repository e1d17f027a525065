package jp.co.fenrovex.ic.connectstation;

import java.net.URL;
import java.util.Map;

/**
 * Listener for the upload of a single item.
 */
final class UploadCheckCallback implements FileUploadListener {

    /**
     * Owning callback that handles an individual upload response.
     */
    final UploadResponseCallback owner;

    /**
     * Creates the callback.
     *
     * @param owner owning callback
     */
    UploadCheckCallback(UploadResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    /**
     * Forwards progress to the host.
     */
    public final void onProgress(Float progress) {
        this.owner.parent.manager.uploader.onProgress(progress);
    }

    @Override
    /**
     * Processes the upload response and requests the upload result URL.
     */
    public final void onComplete(String response) {
        // A null err means the upload succeeded. Any failure is carried into the upload-result
        // request instead of being reported here.
        TransferStatus err = null;
        if (null != response) {
            Map map = StationJsonParser.parseResult(response);
            if (null != map) {
                if (!map.get("res").equals(1000)) {
                    err = TransferStatus.ConnectionError;
                }
            } else {
                err = TransferStatus.ConnectionError;
            }
        } else {
            // A null response after cancellation is reported as UploadCanceled, not
            // ConnectionError.
            boolean cancelled = this.owner.parent.manager.cancelled.booleanValue();
            err = cancelled ? TransferStatus.UploadCanceled : TransferStatus.ConnectionError;
        }

        // The upload-result request is enqueued on every path, so the final status is reported
        // only after it answers.
        URL url = this.owner.parent.upload.urlBuilder.getReleaseSpaceUrl();
        HttpRequestQueue.getInstance().enqueue(url, "GET", new ErrorReportCallback(this, err));
    }
}
