/*
 * Dialog click listener that keeps a reference to its DeviceListFirmwareCheckCallback; its onClick
 * body is empty, so a click runs no code here.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class FirmwareDialogClickListener implements DialogInterface.OnClickListener {
    final DeviceListFirmwareCheckCallback parent;

    FirmwareDialogClickListener(DeviceListFirmwareCheckCallback firmwareCheckCallback2) {
        this.parent = firmwareCheckCallback2;
    }

    public final void onClick(DialogInterface dialog, final int which) {
    }
}
