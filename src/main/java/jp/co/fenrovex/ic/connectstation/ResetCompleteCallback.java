package jp.co.fenrovex.ic.connectstation;

import java.util.List;

/**
 * Callback executed after the finish request responds.
 */
final class ResetCompleteCallback implements ResponseCallback {

    /**
     * Parent callback.
     */
    final ResetUploadCallback parent;

    /**
     * Creates the callback.
     *
     * @param parent parent callback
     */
    ResetCompleteCallback(ResetUploadCallback parent) {
        this.parent = parent;
    }

    @Override
    /**
     * Reports the collected errors and resets the upload state.
     */
    public final void onResponse(String response) {
        // An empty error list is reported as null, so a clean run gives the listener null.
        List<TransferStatus> errorsToReport = null;
        if (this.parent.manager.uploadErrors.size() > 0) {
            errorsToReport = this.parent.manager.uploadErrors;
        }
        this.parent.manager.uploader.onErrors(errorsToReport);
        this.parent.manager.cancelled = false;
        // The listener receives the manager's own list, not a copy. Clearing it after onErrors
        // also empties any reference the listener kept.
        this.parent.manager.uploadErrors.clear();
        this.parent.session.setSessionValid(false);
    }
}
