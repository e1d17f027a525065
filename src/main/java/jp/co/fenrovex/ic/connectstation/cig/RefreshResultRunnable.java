/*
 * Handles the status check result on the UI thread. Success starts a LoadRequestsTask to download
 * the requests, and any error shows the getErrorMessage text in an OK dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

// リロード結果のコールバック(メインスレッド)
final class RefreshResultRunnable implements Runnable {
    final RefreshRequestsCallback callback;
    final ErrorCode result;
    final CigSettingActivity activity;
    // コンストラクタ
    RefreshResultRunnable(
            RefreshRequestsCallback callback,
            ErrorCode result, CigSettingActivity activity) {
        this.callback = callback;
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 成功
        if (ErrorCode.NO_ERROR == result) {
            // リロードに成功したら接続申請を読み込む
            LoadRequestsTask task = new LoadRequestsTask(callback.task.fragment);
            // Progress stays visible on this path; LoadRequestsResultRunnable hides it after the
            // download.
            task.execute();
        } else {
            // エラー発生のダイアログを表示
            String message = callback.task.fragment.getErrorMessage(result);
            // Example: UPDATE_LICENSE_ERROR shows the license message. The dialog is built only
            // when j() is a CigSettingActivity, while hideProgress below uses the activity stored
            // in this runnable.
            if (callback.task.fragment.j() instanceof CigSettingActivity) {
                CigSettingActivity activity = (CigSettingActivity) callback.task.fragment.j();
                // ダイアログ
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // メッセージ
                alert.setMessage(message);
                // ボタン
                alert.setPositiveButton(callback.task.fragment.a(R.string.gl_OK), new DismissDialogListener(callback.task.fragment));
                // ダイアログを表示
                alert.show();
            }

            // 進捗表示を解除
            activity.hideProgress();
        }
    }
}
