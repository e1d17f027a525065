/*
 * Pairs a response body string with its ResponseStatus code; the stored values are exactly the
 * constructor's two arguments.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import jp.co.fenrovex.ic.connectstation.cig.session.ResponseStatus;

final class UploadResult {

    String body;
    int status;

    public UploadResult(final String body, final int status) {
        this.body = null;
        this.status = ResponseStatus.RESULT_OK;
        this.body = body;
        this.status = status;
    }
}
