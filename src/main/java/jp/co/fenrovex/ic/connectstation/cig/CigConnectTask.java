/*
 * Background task for the step after a successful status check. It registers a ConnectCallback on
 * the shared ShareManager instance and starts the manager's download thread.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class CigConnectTask extends AsyncTask {
    public CigConnectTask(LoginFragment fragment) {
        super();
        this.host = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        ShareManager client = ShareManager.getInstance();
        // The listener is set before the thread starts so it is already in place; ConnectCallback
        // clears it again when its result comes in.
        client.relationListener = new ConnectCallback(this, client);
        client.startDownloadThread();
        return null;
    }

    final LoginFragment host;
}
