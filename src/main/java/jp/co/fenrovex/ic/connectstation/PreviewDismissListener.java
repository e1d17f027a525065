package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class PreviewDismissListener implements DialogInterface.OnDismissListener {
    final PreviewActivity activity;

    PreviewDismissListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal, whether by button, back key or code, and calls
        // resetMessageShown.
        PreviewActivity.resetMessageShown(this.activity);
    }
}
