/*
 * UI-thread step after a request send. On NO_ERROR it starts ReloadRequestsTask to refresh the
 * user list and leaves progress showing for ReloadResultRunnable to hide. On failure it shows the
 * mapped error alert and hides progress right away.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 承認リクエスト送信結果通知処理
 */

final class SendRequestResultRunnable implements Runnable {

    private final SendRequestCallback callback;
    private final ErrorCode result;
    private final CigSettingActivity activity;

    /**
     * コンストラクタ
     * @param callbackIn コールバック
     * @param resultIn エラーコード
     * @param activityIn アクティビティー
     */
    SendRequestResultRunnable(final SendRequestCallback callbackIn,
                               final ErrorCode resultIn,
                               final CigSettingActivity activityIn) {
        this.callback = callbackIn;
        this.result = resultIn;
        this.activity = activityIn;
    }

    @Override
    public void run() {
        if (ErrorCode.NO_ERROR == result) {
            // 承認依頼が完了したので
            // ユーザリストを更新して、Nickname入力画面へ遷移する
            ReloadRequestsTask task = new ReloadRequestsTask(callback.task.fragment);
            // The same fragment is passed on, so the reload's result is reported on the same
            // screen.
            task.execute();
        } else {
            CigSendRequestFragment.showAlert(callback.task.fragment,
                    callback.task.fragment.getErrorMessage(result));
            // 送信処理が完了したのでインジケータを消す
            activity.hideProgress();
        }
    }
}
