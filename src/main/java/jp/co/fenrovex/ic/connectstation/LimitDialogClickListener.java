/*
 * OK handler for the 300-item selection limit dialog; its empty body leaves only the dialog's
 * standard dismissal.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class LimitDialogClickListener implements DialogInterface.OnClickListener {
    final ImagePickerFragment owner;

    LimitDialogClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
