package jp.co.fenrovex.ic.connectstation;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Callback executed after checking the current upload status on the remote host.
 */
final class UploadStatusCallback implements ResponseCallback {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Active session for communicating with the remote host.
     */
    final ConnectSession session;

    /**
     * Item number passed to the next upload.
     */
    final Long id;

    /**
     * Path passed to the next upload.
     */
    final String path;

    /**
     * Creates the callback.
     *
     * @param manager owner transfer manager
     * @param session active session
     * @param id item number
     * @param path path passed to the next upload
     */
    UploadStatusCallback(AssetTransferManager manager, ConnectSession session, Long id, String path) {
        this.manager = manager;
        this.session = session;
        this.id = id;
        this.path = path;
    }

    @Override
    /**
     * Determines whether an upload can proceed based on the remote status.
     */
    public final void onResponse(String response) {
        // Every failure path reports one error and marks the session invalid. Only res 1000 with
        // stat 0 continues.
        Map map = StationJsonParser.parseStat(response);
        if (null == map) {
            this.manager.uploader.onErrors(Collections.singletonList(TransferStatus.NoConnectionToCMST));
            this.session.setSessionValid(false);
        } else if (!map.get("res").equals(1000)) {
            // res 1003 is reported as UploadOtherUser, the same status a nonzero stat gives.
            if (map.get("res").equals(1003)) {
                this.manager.uploader.onErrors(Collections.singletonList(TransferStatus.UploadOtherUser));
            } else {
                this.manager.uploader.onErrors(Collections.singletonList(TransferStatus.ConnectionError));
            }
            this.session.setSessionValid(false);
        } else if (((Long) map.get("stat")) != 0) {
            // Another user is uploading.
            this.manager.uploader.onErrors(Collections.singletonList(TransferStatus.UploadOtherUser));
            this.session.setSessionValid(false);
        } else {
            // Status 1L is requested before the upload goes on. UploadStartCallback ignores the
            // answer.
            URL url = this.session.urlBuilder.setUploadGroupFlagUrl(1L);
            HttpRequestQueue.getInstance().enqueue(url, "GET", new UploadStartCallback(this));
        }
    }
}
