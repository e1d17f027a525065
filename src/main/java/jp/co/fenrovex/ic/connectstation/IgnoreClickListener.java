/*
 * Dialog click listener holding a DeviceActivity; its onClick body is empty, so clicks run no code
 * here.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    final DeviceActivity activity;

    IgnoreClickListener(DeviceActivity deviceActivity) {
        this.activity = deviceActivity;
    }

    public final void onClick(DialogInterface dialog, final int which) {
    }
}
