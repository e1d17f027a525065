package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

/**
 * Callback executed after the upload result request responds.
 */
final class ErrorReportCallback implements ResponseCallback {

    /**
     * Owning upload check callback.
     */
    final UploadCheckCallback parent;

    /**
     * Error preset by the parent.
     */
    final TransferStatus presetError;

    /**
     * Creates the callback.
     *
     * @param parent owning upload check callback
     * @param presetError error already determined
     */
    ErrorReportCallback(UploadCheckCallback parent, TransferStatus presetError) {
        this.parent = parent;
        this.presetError = presetError;
    }

    @Override
    /**
     * Evaluates the response and notifies the caller.
     */
    public final void onResponse(String response) {
        // A failure of this result request counts as ConnectionError. The status stays null only
        // when the host answers with res 1000.
        TransferStatus result = null;
        if (null != response) {
            Map map = StationJsonParser.parseEmptyResult(response);
            if (null != map) {
                if (!map.get("res").equals(1000)) {
                    result = TransferStatus.ConnectionError;
                }
            } else {
                result = TransferStatus.ConnectionError;
            }
        } else {
            result = TransferStatus.ConnectionError;
        }

        // An error found by the upload step outranks this request's outcome. So null reaches the
        // callback only when both steps succeeded.
        TransferStatus finalStatus = (null != this.presetError) ? this.presetError : result;
        this.parent.owner.parent.listener.onError(finalStatus);
    }
}
