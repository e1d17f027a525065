/*
 * Receives network service discovery events for DeviceManager and hands each found service on for
 * resolution. The failure, loss, start and stop handlers only build a message string or do
 * nothing, and none of them touches DeviceManager's devices list.
 */
package jp.co.fenrovex.ic.connectstation;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    final DeviceManager discovery;

    NsdDiscoveryListener(DeviceManager deviceManager) {
        this.discovery = deviceManager;
    }

    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        new StringBuilder("Failed to start discovery, ").append(serviceType).append(", ").append(errorCode);
    }

    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        new StringBuilder("Failed to stop discovery, ").append(serviceType).append(", ").append(errorCode);
    }

    public final void onDiscoveryStarted(String serviceType) {
    }

    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        new StringBuilder("Lost service, ").append(serviceInfo.getServiceName());
    }

    public final void onDiscoveryStopped(String serviceType) {
    }

    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        new StringBuilder("Found service, ").append(serviceInfo.getServiceName());
        // Resolution is skipped once stopDiscovery has cleared nsdManager, so services reported
        // after a stop are not resolved. Each found service gets its own DiscoveryResolveListener
        // bound to DeviceManager.
        if (this.discovery.nsdManager != null) {
            DiscoveryResolveListener resolve_listener = new DiscoveryResolveListener(this.discovery);
            this.discovery.nsdManager.resolveService(serviceInfo, resolve_listener);
        }
    }
}
