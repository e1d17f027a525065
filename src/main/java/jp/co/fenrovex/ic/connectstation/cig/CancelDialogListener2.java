package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final CigSendRequestFragment2 fragment;

    CancelDialogListener2(CigSendRequestFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Nothing to do here, because AlertDialog dismisses itself after a button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
