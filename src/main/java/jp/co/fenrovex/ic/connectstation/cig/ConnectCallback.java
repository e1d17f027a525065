/*
 * Receives the result of the download thread that CigConnectTask started. It unregisters itself
 * from ShareManager and moves the follow-up onto the login activity's UI thread, whatever the
 * error code.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ResultCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ConnectCallback implements ResultCallback {
    ConnectCallback(CigConnectTask cigConnectTask, ShareManager shareManager) {
        this.task = cigConnectTask;
        this.client = shareManager;
    }

    @Override
    public final void onResult(ErrorCode errorCode) {
        // Cleared first so that later results from the manager no longer reach this callback or
        // keep a reference to the task.
        this.client.relationListener = null;
        // If host.j() does not give a CigLoginActivity, nothing is posted.
        if (this.task.host.j() instanceof CigLoginActivity) {
            CigLoginActivity activity = (CigLoginActivity) this.task.host.j();
            activity.runOnUiThread(new ConnectCallbackRunnable(this, activity));
        }
    }

    final CigConnectTask task;

    final ShareManager client;
}
