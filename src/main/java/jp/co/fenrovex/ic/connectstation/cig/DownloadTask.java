/*
 * Second step of the reload chain, started after a successful status check. In the background it
 * registers a DownloadCallback as ShareManager's relationListener, then starts the download
 * thread.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class DownloadTask extends AsyncTask <Void, Void, Void> {
    final CigReceiveFragment fragment;

    public DownloadTask(CigReceiveFragment parent) {
        this.fragment = parent;
    }

    @Override
    protected Void doInBackground(Void... urls) {
        final ShareManager shareManager = ShareManager.getInstance();
        shareManager.relationListener = new DownloadCallback(this, shareManager);
        shareManager.startDownloadThread();
        return null;
    }

}
