/*
 * Login callback for the case where no device holds a session yet; it passes the login result and
 * error code straight to the ConnectResultListener, if one was given.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectResultFallback implements SessionLoginCallback {
    final DeviceManager discovery;
    final ConnectResultListener listener;

    ConnectResultFallback(DeviceManager deviceManager, ConnectResultListener resultListener) {
        this.discovery = deviceManager;
        this.listener = resultListener;
    }

    public final void onConnectResult(Boolean result, Integer errorCode) {
        if (this.listener != null) {
            this.listener.onConnectFinished(result, errorCode);
        }
    }
}
