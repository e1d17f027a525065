/*
 * Runs on the UI thread with the result of a delete request. NO_ERROR moves to the privacy page.
 * Any other code is turned into a message and shown through
 * ContactSettingFragment.showErrorDialog. The progress dialog opened by DeleteConfirmListener is
 * closed on both paths.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 通信結果をハンドリングするクラス。
 */
final class DeleteResultRunnable implements Runnable {
    /** 結果を受け取ったコールバック。 */
    final DeleteCallback callback;
    /** 受け取ったエラーコード。 */
    final ErrorCode errorCode;
    /** アクティビティ。 */
    final CigSettingActivity activity;

    /**
     * コンストラクタ。
     * @param callback 送信先削除結果を受け取ったコールバック。
     * @param errorCode 受け取ったエラーコード。
     */
    DeleteResultRunnable(DeleteCallback callback, ErrorCode errorCode,
            CigSettingActivity activity) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Success leaves the settings screen, so no message is shown.
        if (ErrorCode.NO_ERROR == errorCode) {
            activity.showPrivacyPage();
        } else {
            ContactSettingFragment fragment = callback.task.fragment;
            String errorMessage;
            // This mapping matches ContactsFragment.getErrorMessage. For example,
            // ALREADY_DESTROYED_SHARE_ERROR from DeleteContactTask is not listed and so gets
            // ms_GeneralError.
            if (errorCode == ErrorCode.SERVER_MAINTENANCE_ERROR) {
                errorMessage = fragment.k().getString(R.string.ms_Error_UpdatingCiG);
            } else if (errorCode == ErrorCode.CONNECTION_ERROR
                    || errorCode == ErrorCode.SERVER_DB_ERROR) {
                errorMessage = fragment.k().getString(R.string.ms_Error_NotConnectedCiG);
            } else if (errorCode == ErrorCode.UPDATE_LICENSE_ERROR) {
                errorMessage = fragment.k().getString(R.string.ms_Error_UpdateLicense);
            } else if (errorCode == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
                errorMessage = fragment.k().getString(R.string.ms_Error_NotFoundAccount);
            } else {
                errorMessage = fragment.k().getString(R.string.ms_GeneralError);
            }
            fragment.showErrorDialog(errorMessage);
        }
        // ローディング用ダイアログを閉じる
        activity.hideProgress();
    }
}
