/*
 * Dialog dismiss listener that passes each dismissal on to the given VoidCallback's onDismissed,
 * and skips the call when the callback is null, whatever closed the dialog.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class DismissNotifyListener implements DialogInterface.OnDismissListener {
    final DeviceActivity activity;
    final VoidCallback dismissAction;

    DismissNotifyListener(DeviceActivity activity, VoidCallback dismissAction) {
        this.activity = activity;
        this.dismissAction = dismissAction;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (this.dismissAction != null) {
            this.dismissAction.onDismissed();
        }
    }
}
