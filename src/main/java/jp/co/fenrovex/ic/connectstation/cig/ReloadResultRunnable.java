/*
 * Runs on the UI thread with the reload outcome. On NO_ERROR it calls the activity's
 * showSendRequests; otherwise it shows an alert with getErrorMessage's text on the send-request
 * fragment.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 承認リクエスト受信結果通知処理
 */

final class ReloadResultRunnable implements Runnable {

    private final ReloadRequestsCallback callback;
    private final ErrorCode result;
    private final CigSettingActivity activity;

    /**
     * コンストラクタ
     * @param callbackIn コールバック
     * @param resultIn エラーコード
     * @param activityIn アクティビティー
     */
    ReloadResultRunnable(final ReloadRequestsCallback callbackIn,
                          final ErrorCode resultIn,
                          final CigSettingActivity activityIn) {
        this.callback = callbackIn;
        this.result = resultIn;
        this.activity = activityIn;
    }

    @Override
    public void run() {
        if (ErrorCode.NO_ERROR == this.result) {
            // ユーザリストの更新に成功したので、次画面（Nickname入力）へ遷移する
            activity.showSendRequests();
        } else {
            // ユーザリストの更新に失敗したときのみ、エラーを表示する
            CigSendRequestFragment.showAlert(callback.task.fragment,
                    callback.task.fragment.getErrorMessage(result));
        }
        // Placed after both branches, so the progress indicator shown by RequestSendClickListener
        // ends whether the reload succeeded or failed.
        activity.hideProgress();
    }
}
