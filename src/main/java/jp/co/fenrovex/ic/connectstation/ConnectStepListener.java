/*
 * Handles the logout of the already connected session during connectDevice. If logout reports
 * true, the new device logs in and its result is forwarded through ConnectResultForwarder;
 * otherwise the listener gets failure with a null error code and no login is tried.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectStepListener implements BooleanCallback {
    final ConnectResultListener listener;
    final ConnectSession device;
    final DeviceManager discovery;

    ConnectStepListener(DeviceManager deviceManager, ConnectSession connectSession, ConnectResultListener resultListener) {
        this.discovery = deviceManager;
        this.device = connectSession;
        this.listener = resultListener;
    }

    public final void onResult(Boolean maintained) {
        if (maintained.booleanValue()) {
            this.device.login(new ConnectResultForwarder(this));
        } else if (this.listener != null) {
            this.listener.onConnectFinished(Boolean.valueOf(false), null);
        }
    }
}
