/*
 * Runs uploads on one background thread whose handle and stop flag are static, so every SyncWorker
 * shares them. start replaces any running thread with a new UploadRunner and clears the flag;
 * stopThread interrupts and sets it, and reset also releases the HTTP client, drops pending items
 * and empties storage folder 4.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import java.util.List;
import jp.co.fenrovex.ic.connectstation.cig.session.http.HttpSupport;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;

public final class SyncWorker {
    private static Thread _thread = null;
    private static boolean _stop = false;
    final List inputQueue;
    final List outputQueue;
    public UploadListener listener;
    public List<ContentItem> pending;
    boolean paused;
    AlbumUpload observer;
    UploadClient session;

    public SyncWorker(List input, List output) {
        this.inputQueue = input;
        this.outputQueue = output;
        // reset sets the stop flag, so a new worker stays stopped until start is called, and
        // constructing one stops a thread started by another.
        reset();
        this.paused = false;
    }

    public final void start() {
        stopThread();
        _stop = false;
        UploadRunner job = new UploadRunner(this, (byte)0);
        Thread thread = new Thread(job);
        _thread = thread;
        thread.start();
    }

    public static void stopThread() {
        Thread current = _thread;
        if (current != null && current.isAlive()) {
            _thread.interrupt();
        }
        _thread = null;
        _stop = true;
    }

    public static boolean isStopped() {
        return _stop;
    }

    public final void reset() {
        stopThread();
        UploadClient _client = this.session;
        if (_client != null) {
            HttpSupport.release(_client.httpClient);
            this.session = null;
        }
        List _list = this.pending;
        if (_list != null) {
            _list.clear();
            this.pending = null;
        }
        this.observer = null;
        AppStorage.clearFolder(4);
    }
}
