/*
 * First step of the reload chain that ReloadClickListener starts. In the background it asks
 * ShareManager to check and request status, and the answer comes back through a ListLoadCallback.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class ListLoadTask extends AsyncTask <Void, Void, Void> {

    final CigReceiveFragment fragment;

    public ListLoadTask(CigReceiveFragment parent) {
        this.fragment = parent;
    }

    @Override
    protected Void doInBackground(Void... urls) {
        ShareManager.getInstance().checkAndRequestStatus(new ListLoadCallback(this));
        return null;
    }
}
