/*
 * Runs after the firmware check dialog closes, following a successful connection whose
 * isNewerVersion("2.4") was false, and decides whether the device is still selected.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;

final class FirmwareCheckCallback implements VoidCallback {
    final ConnectResultCallback parent;
    final DeviceActivity activity;

    FirmwareCheckCallback(ConnectResultCallback outer, DeviceActivity act) {
        super();
        this.parent = outer;
        this.activity = act;
    }

    /**
     * Same old-firmware rule as hasConnectableDevice. "1.0" to "1.2" with no albums gets an update
     * alert instead of selection, while "1.1" with 3 albums is still selected. The list is cleared
     * after logout.
     */
    @Override
    public final void onDismissed() {
        String fwVer = this.parent.device.firmwareVersion;
        if (!fwVer.startsWith("1.0") && !fwVer.startsWith("1.1") && !fwVer.startsWith("1.2")) {
            this.activity.selectDevice(this.parent.device);
        } else {
            if (this.parent.device.totalAlbums > 0) {
                this.activity.selectDevice(this.parent.device);
            } else {
                String msg = this.parent.fragment.a(R.string.ms_RecommendFirmUp);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.fragment.j());
                builder.setMessage(msg);
                builder.setPositiveButton(this.parent.fragment.a(R.string.gl_OK), new FirmwareDialogOkListener(this));
                builder.setOnDismissListener(new FirmwareDialogDismissListener(this));
                builder.show();
                // FirmwareDialogDismissListener later clears this flag, and
                // FirmwareUpdateDoneCallback empties the list once logout reports.
                this.parent.fragment.alertShowing = true;
                this.parent.fragment.setSearchStopped(false);
                this.parent.device.logout(new FirmwareUpdateDoneCallback(this));
            }
            // Both old-firmware branches reach this reset, so the search UI refreshes whether the
            // device was selected or rejected.
            this.parent.fragment.setSearchStopped(false);
        }
    }
}
