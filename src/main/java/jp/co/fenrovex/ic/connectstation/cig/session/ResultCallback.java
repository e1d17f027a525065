/*
 * Single-method callback delivering an ErrorCode result to its caller.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface ResultCallback {
    void onResult(ErrorCode errorCode);
}
