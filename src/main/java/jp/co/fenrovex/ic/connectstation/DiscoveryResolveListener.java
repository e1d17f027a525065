/*
 * Handles the result of resolving a discovered network service. Failures with errorCode 3 are
 * retried through ResolveRetryTask after 250 ms while the manager's resolveState stays under 50. A
 * resolved service with the expected name prefix becomes a new ConnectSession whose host, server
 * name and server id come from the service. AddDeviceTask adds it on the main looper.
 */
package jp.co.fenrovex.ic.connectstation;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

final class DiscoveryResolveListener implements NsdManager.ResolveListener {
    final DeviceManager manager;

    DiscoveryResolveListener(DeviceManager outer) {
        super();
        this.manager = outer;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        new StringBuilder().append("Resolve failed service, ").append(serviceInfo.getServiceName()).append(", errorCode ").append(errorCode).append(", host ").append(serviceInfo.getHost()).append(", retryCount ").append(this.manager.resolveState);
        // The count is a manager field shared by every service this manager resolves, so the cap
        // of 50 applies to them together.
        this.manager.resolveState++;
        // errorCode 3 is NsdManager.FAILURE_ALREADY_ACTIVE: retry a little later
        if (this.manager.resolveState < 50 && errorCode == 3) {
            new Handler().postDelayed(new ResolveRetryTask(this, serviceInfo), 250);
        }
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        new StringBuilder().append("Resolved service, ").append(serviceInfo.getServiceName()).append(" ").append(serviceInfo.getHost());
        if (this.manager.nsdManager != null) {
            String serviceName = serviceInfo.getServiceName();
            if (serviceName.startsWith("CS100_")) {
                String host = serviceInfo.getHost().getHostAddress();
                host.startsWith("10.0.");
                // For a name "XXXXX_ABC123", serverName is "XXXXX" and serverId is "ABC123"; the
                // underscore at index 5 is dropped.
                String serverName = serviceName.substring(0, 5);
                String serverId = serviceName.substring(6);
                // AddDeviceTask repeats the serverId check when it runs on the main looper.
                if (this.manager.findDeviceByIdentifier(serverId) == null) {
                    ConnectSession newSession = new ConnectSession();
                    newSession.serverName = serverName;
                    newSession.serverId = serverId;
                    newSession.host = host;
                    newSession.urlBuilder.host = host;
                    new Handler(Looper.getMainLooper()).post(new AddDeviceTask(this, newSession));
                }
            }
        }
    }
}
