/*
 * Decides what the device list shows after a connect attempt ends. On success it scans
 * activity.d().c() for a DeviceFragment; if one is present and isNewerVersion("2.4") is true, the
 * albums open and the list becomes CONNECTED, otherwise a firmware check dialog is shown. Every
 * branch except opening albums returns the list to IDLE, and a failure shows a connection error
 * first.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Iterator;

final class DeviceConnectCallback implements ConnectResultListener {
    final DeviceActivity activity;
    final ConnectSession device;
    final DeviceFragment fragment;

    DeviceConnectCallback(DeviceActivity deviceActivity, ConnectSession connectSession, DeviceFragment deviceFragment) {
        this.activity = deviceActivity;
        this.device = connectSession;
        this.fragment = deviceFragment;
    }

    public final void onConnectFinished(Boolean success, Integer error) {
        if (success.booleanValue()) {
            boolean visible = false;
            Iterator connect_iter = this.activity.d().c().iterator();
            while (connect_iter.hasNext()) {
                if (connect_iter.next() instanceof DeviceFragment) {
                    visible = true;
                    break;
                }
            }
            // With no DeviceFragment found, the list only resets to IDLE and no dialog or
            // navigation happens.
            if (!visible) {
                this.fragment.setState(DeviceListState.IDLE);
            } else if (this.device.isNewerVersion("2.4")) {
                this.activity.openAlbums(this.device);
                this.fragment.setState(DeviceListState.CONNECTED);
            } else {
                this.activity.showFirmwareCheckDialog(new DeviceListFirmwareCheckCallback(this));
                this.fragment.setState(DeviceListState.IDLE);
            }
        } else {
            this.activity.showConnectionError(error, this.device, null);
            this.fragment.setState(DeviceListState.IDLE);
        }
    }
}
