/*
 * Runs after a connection dialog is dismissed and decides whether to open the device's albums.
 * Firmware not starting with 1.0, 1.1 or 1.2 opens the albums and marks the list CONNECTED, as
 * does older firmware when the device has at least one album. Older firmware with no albums shows
 * a firmware-update recommendation and logs the device out.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;

final class DeviceListFirmwareCheckCallback implements VoidCallback {
    final DeviceConnectCallback parent;

    DeviceListFirmwareCheckCallback(DeviceConnectCallback deviceConnectCallback) {
        this.parent = deviceConnectCallback;
    }

    public final void onDismissed() {
        String connect_ver = this.parent.device.firmwareVersion;
        // These are prefix checks: "1.3" and "2.0" count as newer, while "1.25" counts as older
        // because it starts with "1.2". firmwareVersion must not be null.
        if (!connect_ver.startsWith("1.0") && !connect_ver.startsWith("1.1") && !connect_ver.startsWith("1.2")) {
            this.parent.activity.openAlbums(this.parent.device);
            this.parent.fragment.setState(DeviceListState.CONNECTED);
        } else if (this.parent.device.totalAlbums <= 0) {
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(this.parent.activity);
            alert_builder.setMessage(this.parent.activity.getString(R.string.ms_RecommendFirmUp));
            alert_builder.setPositiveButton(this.parent.activity.getString(R.string.gl_OK), new FirmwareDialogClickListener(this));
            alert_builder.setOnDismissListener(new DeviceListFirmwareDismissListener(this));
            alert_builder.show();
            // Logout starts right after the dialog is shown, without waiting for it to close;
            // FirmwareUpdateAck receives the logout result.
            this.parent.device.logout(new FirmwareUpdateAck(this));
        } else {
            this.parent.activity.openAlbums(this.parent.device);
            this.parent.fragment.setState(DeviceListState.CONNECTED);
        }
    }
}
