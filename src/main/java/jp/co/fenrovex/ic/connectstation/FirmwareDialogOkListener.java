/*
 * OK handler for the firmware update alert; it does nothing itself, since dismissal resets the
 * alert flag.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class FirmwareDialogOkListener implements DialogInterface.OnClickListener {
    final FirmwareCheckCallback parent;

    FirmwareDialogOkListener(FirmwareCheckCallback outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
