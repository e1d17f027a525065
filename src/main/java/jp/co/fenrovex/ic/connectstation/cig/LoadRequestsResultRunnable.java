/*
 * Shows the outcome of the request download on the UI thread, ending the reload started by
 * ReceivedRequestsReloadClickListener. Success rebuilds the list through refreshContent, and
 * failure shows the getErrorMessage text in an OK dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 接続申請の読み込み結果をメインスレッドで処理するランナブル
 */
final class LoadRequestsResultRunnable implements Runnable {
    final LoadRequestsCallback listener;
    final ErrorCode result;
    final CigSettingActivity activity;
    // コンストラクタ
    LoadRequestsResultRunnable(
            LoadRequestsCallback listener,
            ErrorCode result, CigSettingActivity activity) {
        this.listener = listener;
        this.result = result;
        this.activity = activity;
    }

    /**
     * hideProgress uses the activity captured when the callback fired, not the local one re-read
     * in the error branch.
     */
    @Override
    public final void run() {
        // Last step of a reload: the progress shown by ReceivedRequestsReloadClickListener is hidden below in
        // both branches.
        if (ErrorCode.NO_ERROR == result) {
            // エラーなし
            // 画面を更新
            listener.task.fragment.refreshContent();
        } else {
            // エラー発生
            // ダイアログを表示
            String message = listener.task.fragment.getErrorMessage(result);
            // Example: SERVER_MAINTENANCE_ERROR shows the updating message. The dialog appears
            // only when j() is a CigSettingActivity.
            if (listener.task.fragment.j() instanceof CigSettingActivity) {
                CigSettingActivity activity = (CigSettingActivity) listener.task.fragment.j();
                // ダイアログ
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // メッセージ
                alert.setMessage(message);
                // ボタン
                alert.setPositiveButton(listener.task.fragment.a(R.string.gl_OK), new DismissDialogListener(listener.task.fragment));
                // ダイアログを表示
                alert.show();
            }
        }

        // 進捗表示を解除
        activity.hideProgress();
    }
}
