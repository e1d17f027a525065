/*
 * Binder holding its DownloadUploadService, so a bound client in this package can reach it.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.Binder;

public final class DownloadUploadBinder extends Binder {
    final DownloadUploadService service;

    public DownloadUploadBinder(DownloadUploadService outer) {
        super();
        this.service = outer;
    }
}
