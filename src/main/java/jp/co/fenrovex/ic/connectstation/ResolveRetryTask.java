/*
 * Resolves the same service again with the same listener, so a further failure passes back through
 * the retry count. It is skipped if the manager's nsdManager is null.
 */
package jp.co.fenrovex.ic.connectstation;

import android.net.nsd.NsdServiceInfo;

final class ResolveRetryTask implements Runnable {
    final DiscoveryResolveListener listener;
    final NsdServiceInfo serviceInfo;

    ResolveRetryTask(DiscoveryResolveListener listener2, NsdServiceInfo serviceInfo2) {
        super();
        this.listener = listener2;
        this.serviceInfo = serviceInfo2;
    }

    @Override
    public final void run() {
        if (this.listener.manager.nsdManager != null) {
            this.listener.manager.nsdManager.resolveService(this.serviceInfo, this.listener);
        }
    }
}
