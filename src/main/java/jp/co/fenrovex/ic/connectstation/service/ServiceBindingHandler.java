/*
 * Connection used by ServiceController. On connect it keeps the service from a ServiceBinder,
 * leaving service unchanged for any other binder type, and on disconnect it clears the reference
 * so readers see null.
 */
package jp.co.fenrovex.ic.connectstation.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceBindingHandler implements ServiceConnection {

    CNCSService service;

    ServiceBindingHandler() {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof ServiceBinder) {
            service = ((ServiceBinder) binder).service;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
