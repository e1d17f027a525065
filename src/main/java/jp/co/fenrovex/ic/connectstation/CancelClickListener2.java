/*
 * Dialog click listener holding a DeviceActivity; its onClick body is empty, so a click runs no
 * code here.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    final DeviceActivity activity;

    CancelClickListener2(DeviceActivity deviceActivity) {
        this.activity = deviceActivity;
    }

    public final void onClick(DialogInterface dialog, final int which) {
    }
}
