/*
 * Login callback for the logout-then-login path; it forwards the result and error code to the
 * listener stored on its parent ConnectStepListener, when non-null.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectResultForwarder implements SessionLoginCallback {
    final ConnectStepListener parent;

    ConnectResultForwarder(ConnectStepListener connectStepListener) {
        this.parent = connectStepListener;
    }

    public final void onConnectResult(Boolean result, Integer errorCode) {
        if (this.parent.listener != null) {
            this.parent.listener.onConnectFinished(result, errorCode);
        }
    }
}
