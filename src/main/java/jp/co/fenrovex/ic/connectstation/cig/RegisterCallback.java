/*
 * Error callback handed to the registration request. It forwards each error code to a
 * LoginResultRunnable on the login activity's UI thread, since RegisterDeviceTask also calls it
 * from its background work.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class RegisterCallback implements ErrorCallback {
    final CigLoginActivity activity;
    final RegisterDeviceTask task;

    RegisterCallback(RegisterDeviceTask registerDeviceTask, CigLoginActivity cigLoginActivity) {
        this.task = registerDeviceTask;
        this.activity = cigLoginActivity;
    }

    @Override // jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback
    public final void onError(ErrorCode errorCode) {
        this.activity.runOnUiThread(new LoginResultRunnable(this, errorCode));
    }
}
