/*
 * Receives one result code; the handlers pass NO_ERROR here on success.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface ErrorCallback {
    void onError(ErrorCode errorCode);
}
