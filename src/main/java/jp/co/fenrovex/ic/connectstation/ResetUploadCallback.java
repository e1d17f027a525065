package jp.co.fenrovex.ic.connectstation;

import java.net.URL;

/**
 * Callback that requests the finish URL once the preceding request has responded.
 */
final class ResetUploadCallback implements ResponseCallback {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Active session for communicating with the remote host.
     */
    final ConnectSession session;

    /**
     * Creates the callback.
     *
     * @param manager owner transfer manager
     * @param session active session
     */
    ResetUploadCallback(AssetTransferManager manager, ConnectSession session) {
        this.manager = manager;
        this.session = session;
    }

    @Override
    /**
     * Requests the finish URL.
     */
    public final void onResponse(String response) {
        // The preceding response is not inspected; the finish request is always sent next.
        // ResetCompleteCallback then reports the errors and clears the state.
        URL url = this.session.urlBuilder.getUnlockImportUrl();
        HttpRequestQueue.getInstance().enqueue(url, "GET", new ResetCompleteCallback(this));
    }
}
