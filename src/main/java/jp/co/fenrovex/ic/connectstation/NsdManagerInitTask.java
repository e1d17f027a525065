/*
 * Runs on the helper thread started by startDiscovery, looks up the NSD system service through the
 * application context and stores it on DeviceManager. It signals the waiting startDiscovery only
 * when a manager was obtained, so a null result leaves the caller to time out after three seconds.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.net.nsd.NsdManager;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

final class NsdManagerInitTask implements Runnable {
    final Condition condition;
    final Context context;
    final DeviceManager discovery;
    final Lock lock;

    NsdManagerInitTask(DeviceManager deviceManager, Context context, Lock lock, Condition condition) {
        this.discovery = deviceManager;
        this.context = context;
        this.lock = lock;
        this.condition = condition;
    }

    public final void run() {
        this.discovery.nsdManager = (NsdManager) this.context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        if (this.discovery.nsdManager != null) {
            // The lock must be held to call signal on a Condition created from it.
            this.lock.lock();
            this.condition.signal();
            this.lock.unlock();
        }
    }
}
