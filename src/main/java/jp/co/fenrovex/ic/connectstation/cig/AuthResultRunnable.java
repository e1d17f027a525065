/*
 * Runs on the UI thread with the outcome of the status check. NO_ERROR chains on to
 * CigConnectTask, and any other code ends the flow with the nickname dialog and hides the progress
 * indicator.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class AuthResultRunnable implements Runnable {
    AuthResultRunnable(AuthCallback authCallback, ErrorCode errorCode, CigLoginActivity activity) {
        this.callback = authCallback;
        this.error = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The progress indicator stays up on this path; ConnectCallbackRunnable hides it once the
        // connect step reports.
        if (ErrorCode.NO_ERROR == this.error) {
            CigConnectTask connectTask = new CigConnectTask(this.callback.task.host);
            connectTask.execute(new Void[0]);
        } else {
            // ニックネーム設定ダイアログを表示する
            this.callback.task.host.showNicknameDialog();
            this.activity.hideProgress();
        }
    }

    final AuthCallback callback;
    final ErrorCode error;
    final CigLoginActivity activity;
}
