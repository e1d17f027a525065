package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class FirmwareDialogDismissListener2 implements DialogInterface.OnDismissListener {
    final FirmwareCheckCallback2 parent;

    FirmwareDialogDismissListener2(FirmwareCheckCallback2 firmwareCheckCallback2) {
        this.parent = firmwareCheckCallback2;
    }

    /**
     * Refreshes the device list when the firmware prompt closes, however it was closed.
     */
    public final void onDismiss(DialogInterface dialog) {
        this.parent.parent.fragment.refreshList();
    }
}
