/*
 * First step of the update chain: from a background thread, asks ShareManager to check and request
 * relation status, handing the outcome to UpdateRelationStatusListener.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class UpdateRelationStatusTask extends AsyncTask {
    final App app;

    public UpdateRelationStatusTask(App app) {
        this.app = app;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        ShareManager.getInstance().checkAndRequestStatus(new UpdateRelationStatusListener(this));
        return null;
    }
}
