/*
 * Binder returned by CNCSService.onBind that carries the service instance, so a client receiving
 * it can call the service directly.
 */
package jp.co.fenrovex.ic.connectstation.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {

    final CNCSService service;

    public ServiceBinder(CNCSService service) {
        this.service = service;
    }
}
