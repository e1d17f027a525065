/*
 * Clears alertShowing on the discovery fragment, two parents up, when the firmware update alert
 * closes by any means.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class FirmwareDialogDismissListener implements DialogInterface.OnDismissListener {
    final FirmwareCheckCallback parent;

    FirmwareDialogDismissListener(FirmwareCheckCallback outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.parent.parent.fragment.alertShowing = false;
    }
}
