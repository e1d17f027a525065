/*
 * Background task that asks the shared ShareManager to check and request the account status. It
 * passes an AuthCallback tied to this task so the result can reach the login fragment.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class CigAuthTask extends AsyncTask {

    public CigAuthTask(LoginFragment fragment) {
        super();
        this.host = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // The task returns right after the request is made; the outcome arrives later through
        // AuthCallback, not through the task's own result.
        ShareManager.getInstance().checkAndRequestStatus(new AuthCallback(this));
        return null;
    }

    final LoginFragment host;
}
