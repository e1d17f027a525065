/*
 * Runnable that calls startDiscovery again with the saved Context; DeviceManager posts it 100 ms
 * after stopping a running discovery.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;

final class DiscoveryRestartTask implements Runnable {
    final Context context;
    final DeviceManager discovery;

    DiscoveryRestartTask(DeviceManager deviceManager, Context context) {
        this.discovery = deviceManager;
        this.context = context;
    }

    public final void run() {
        this.discovery.startDiscovery(this.context);
    }
}
