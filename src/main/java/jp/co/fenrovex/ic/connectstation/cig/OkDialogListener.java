/*
 * Positive-button handler shared by the error dialogs and the limit dialog. onClick does nothing,
 * so tapping OK only dismisses the dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
    final CigSendRequestListFragment fragment;

    OkDialogListener(CigSendRequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
