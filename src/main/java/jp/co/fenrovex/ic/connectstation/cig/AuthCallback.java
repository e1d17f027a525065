/*
 * Receives the status-check result from ShareManager for CigAuthTask and passes it to the login
 * activity's UI thread, where AuthResultRunnable decides the next step.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class AuthCallback implements ErrorCallback {
    AuthCallback(CigAuthTask cigAuthTask) {
        this.task = cigAuthTask;
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        // If host.j() does not give a CigLoginActivity, the result is dropped and no UI step
        // follows.
        if (this.task.host.j() instanceof CigLoginActivity) {
            CigLoginActivity activity = (CigLoginActivity) this.task.host.j();
            activity.runOnUiThread(new AuthResultRunnable(this, errorCode, activity));
        }
    }

    final CigAuthTask task;
}
