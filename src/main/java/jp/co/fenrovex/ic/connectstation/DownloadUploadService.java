package jp.co.fenrovex.ic.connectstation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started while a transfer or the background logout runs, so the process is kept alive until it
 * is stopped again.
 */
public class DownloadUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadUploadBinder(this);
    }
}
