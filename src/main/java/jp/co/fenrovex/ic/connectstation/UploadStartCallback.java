package jp.co.fenrovex.ic.connectstation;

/**
 * Callback executed after the status request responds.
 */
final class UploadStartCallback implements ResponseCallback {

    /**
     * Parent callback that initiated the request.
     */
    final UploadStatusCallback parent;

    /**
     * Creates the callback.
     *
     * @param parent parent callback
     */
    UploadStartCallback(UploadStatusCallback parent) {
        this.parent = parent;
    }

    @Override
    /**
     * Continues processing the upload queue once the remote host responds.
     */
    public final void onResponse(String response) {
        // The response body is ignored. Any answer, including null, resumes the queue with the
        // saved id, path and session.
        AssetTransferManager.uploadNextAsset(this.parent.manager, this.parent.id, this.parent.path, this.parent.session);
    }
}
