/*
 * When the firmware-recommendation dialog is dismissed, whether by OK or otherwise, reloads the
 * device list through the fragment reached along the callback chain.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class DeviceListFirmwareDismissListener implements DialogInterface.OnDismissListener {
    final DeviceListFirmwareCheckCallback parent;

    DeviceListFirmwareDismissListener(DeviceListFirmwareCheckCallback firmwareCheckCallback2) {
        this.parent = firmwareCheckCallback2;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.parent.parent.fragment.refreshList();
    }
}
