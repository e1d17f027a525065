/*
 * OK handler for the dialog shown when a picked file is over the size limit; its empty body leaves
 * only the dialog's standard dismissal.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class FileSizeDialogClickListener implements DialogInterface.OnClickListener {
    final ImagePickerFragment owner;

    FileSizeDialogClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
