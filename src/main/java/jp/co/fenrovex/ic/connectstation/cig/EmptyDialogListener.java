/*
 * Positive-button handler for the login error dialog; it does nothing, so pressing OK only lets
 * the dialog close.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
    final LoginFragment fragment;

    EmptyDialogListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
    }
}
