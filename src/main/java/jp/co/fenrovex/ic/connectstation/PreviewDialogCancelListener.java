/*
 * Button handler for a preview dialog whose click does nothing, so pressing the button has only
 * the dialog's own default effect.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class PreviewDialogCancelListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PreviewDialogCancelListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
