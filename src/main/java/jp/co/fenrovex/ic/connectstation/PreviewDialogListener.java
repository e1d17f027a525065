/*
 * Second preview dialog click handler with an empty body; it holds the activity reference but acts
 * on nothing when pressed.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class PreviewDialogListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PreviewDialogListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
