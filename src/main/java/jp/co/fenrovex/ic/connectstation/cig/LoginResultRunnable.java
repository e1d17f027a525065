/*
 * Handles the login result on the UI thread for RegisterCallback. On success it records the login
 * in preferences and starts CigAuthTask for the same fragment, which later leads to
 * CigConnectTask. On failure it maps the error code to a message, shows it in an error dialog and
 * hides the progress indicator.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class LoginResultRunnable implements Runnable {
    LoginResultRunnable(RegisterCallback registerCallback, ErrorCode error_code) {
        this.owner = registerCallback;
        this.result = error_code;
    }

    @Override
    public final void run() {
        if (ErrorCode.NO_ERROR == this.result) {
            // The current time, in milliseconds since the epoch, is saved under lastBootTime
            // before the login flags are written.
            long current_time_mills = System.currentTimeMillis();
            CigPreferences.putLong(PreferenceKey.KEY_LAST_BOOT_TIME.key, current_time_mills);
            // ログイン状態を保存
            CigPreferences.putBoolean(PreferenceKey.KEY_LOGIN.key, true);

            // 初回ログインを保存
            CigPreferences.putBoolean(PreferenceKey.KEY_FIRST_LOGIN.key, false);

            // 認証処理実行
            CigAuthTask task = new CigAuthTask(this.owner.task.fragment);
            // Progress is not hidden here; AuthResultRunnable or ConnectCallbackRunnable hides it
            // when the chain ends.
            task.execute(new Void[0]);
        } else {
            String ms_error;
            LoginFragment fragment = this.owner.task.fragment;
            LoginFragment this_ = this.owner.task.fragment;
            // Maintenance, connection or database errors, license updates and unregistered
            // accounts each get their own message, with connection and database errors sharing
            // one. Every other code falls back to ms_GeneralError. Strings are read through
            // this_.k().
            if (this.result == ErrorCode.SERVER_MAINTENANCE_ERROR) {
                ms_error = this_.k().getString(R.string.ms_Error_UpdatingCiG);
            } else if (this.result == ErrorCode.CONNECTION_ERROR || this.result == ErrorCode.SERVER_DB_ERROR) {
                ms_error = this_.k().getString(R.string.ms_Error_NotConnectedCiG);
            } else if (this.result == ErrorCode.UPDATE_LICENSE_ERROR) {
                ms_error = this_.k().getString(R.string.ms_Error_UpdateLicense);
            } else if (this.result == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
                ms_error = this_.k().getString(R.string.ms_Error_NotFoundAccount);
            } else {
                ms_error = this_.k().getString(R.string.ms_GeneralError);
            }
            fragment.showErrorDialog(ms_error);
            this.owner.activity.hideProgress();
        }
    }

    final RegisterCallback owner;

    final ErrorCode result;
}
