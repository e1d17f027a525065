/*
 * OK-button listener for the system-service error dialog shown by startDiscovery; its onClick is
 * empty, so pressing OK runs no code here.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class ServiceErrorClickListener implements DialogInterface.OnClickListener {
    final DeviceManager discovery;

    ServiceErrorClickListener(DeviceManager deviceManager) {
        this.discovery = deviceManager;
    }

    public final void onClick(DialogInterface dialog, final int which) {
    }
}
