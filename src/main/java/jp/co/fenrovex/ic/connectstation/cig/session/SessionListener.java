/*
 * Reports a session outcome as cancellation, an ErrorCode, or success.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface SessionListener {
    void onCancel();
    void onError(ErrorCode errorCode);
    void onSuccess();
}
