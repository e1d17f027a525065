/*
 * Dialog button handler that holds a PickerFileValidationCallback; its empty body leaves only the
 * dialog's standard dismissal.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class UploadDialogClickListener implements DialogInterface.OnClickListener {
    final PickerFileValidationCallback owner;

    UploadDialogClickListener(PickerFileValidationCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
