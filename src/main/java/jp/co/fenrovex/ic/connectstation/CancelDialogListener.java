/*
 * Dialog click handler whose onClick does nothing, so pressing that button changes no state in
 * EditActivity.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final EditActivity activity;

    CancelDialogListener(EditActivity view) {
        activity = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
};
