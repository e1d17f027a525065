/*
 * Starts ShareManager's download thread from a background thread, with an UpdateContentListener
 * registered to hear the result.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class UpdateContentTask extends AsyncTask {
    final App app;

    public UpdateContentTask(App app) {
        this.app = app;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        ShareManager shareManager = ShareManager.getInstance();
        // The listener is set before the thread starts so it is already in place for that thread.
        shareManager.relationListener = new UpdateContentListener(this, shareManager);
        shareManager.startDownloadThread();
        return null;
    }
}
