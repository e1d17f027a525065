/*
 * Adds a resolved session to the device manager's shared list unless one with the same serverId is
 * already there. It then notifies that the list changed. DiscoveryResolveListener posts it to the
 * main looper.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Iterator;

final class AddDeviceTask implements Runnable {
    final DiscoveryResolveListener listener;
    final ConnectSession device;

    AddDeviceTask(DiscoveryResolveListener listener2, ConnectSession device2) {
        super();
        this.listener = listener2;
        this.device = device2;
    }

    @Override
    public final void run() {
        boolean contains = false;
        Iterator<ConnectSession> it = this.listener.manager.devices.iterator();
        while (true) {
            if (it.hasNext()) {
                if (it.next().serverId.equals(this.device.serverId)) {
                    contains = true;
                    break;
                }
            } else {
                break;
            }
        }
        // Duplicates are skipped, but the change notice below is sent either way.
        if (!contains) {
            this.listener.manager.devices.add(this.device);
        }
        DeviceManager.notifyDeviceListChanged(this.listener.manager);
    }
}
