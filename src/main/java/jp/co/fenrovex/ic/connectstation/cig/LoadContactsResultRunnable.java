/*
 * Runs on the UI thread with the contact download result. NO_ERROR redraws the list through
 * refreshContactList, while other codes go through getErrorMessage to a dialog. The progress
 * dialog is closed in both cases.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 通信結果をハンドリングするクラス。
 */
final class LoadContactsResultRunnable implements Runnable {
    /** 結果を受け取ったコールバック。 */
    final LoadContactsCallback callback;
    /** 受け取ったエラーコード。 */
    final ErrorCode errorCode;
    /** アクティビティ。 */
    final CigSettingActivity activity;

    /**
     * コンストラクタ。
     * @param callback リレーシップ一覧取得結果を受け取ったコールバック。
     * @param errorCode 受け取ったエラーコード。
     */
    LoadContactsResultRunnable(LoadContactsCallback callback,
                                final ErrorCode errorCode,
                                CigSettingActivity activity) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // On success, refreshContactList reads the newly downloaded data from ShareManager; no
        // data travels in this object.
        if (ErrorCode.NO_ERROR == errorCode) {
            // 一覧の再読み込み。
            callback.task.fragment.refreshContactList();
        } else {
            String errorMessage = callback.task.fragment.getErrorMessage(errorCode);
            callback.task.fragment.showErrorDialog(errorMessage);
        }
        // ローディング用ダイアログを閉じる
        activity.hideProgress();
    }
}
