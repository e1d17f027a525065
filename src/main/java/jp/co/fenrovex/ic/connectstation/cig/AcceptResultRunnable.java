/*
 * Shows the accept result on the UI thread: success rebuilds the request list through
 * refreshContent, and any other code shows the getErrorMessage text in an OK dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class AcceptResultRunnable implements Runnable {
    final AcceptResultCallback listener;
    final ErrorCode result;
    final CigSettingActivity activity;
    // コンストラクタ
    AcceptResultRunnable(
            AcceptResultCallback listener,
            ErrorCode result, CigSettingActivity activity) {
        this.listener = listener;
        this.result = result;
        this.activity = activity;
    }

    /**
     * The progress shown by ReceiveConfirmListener is hidden on both paths. It uses the activity
     * captured by the callback, not the one re-read in the error branch.
     */
    @Override
    public final void run() {
        if (ErrorCode.NO_ERROR == result) {
            // エラーなし
            // 画面を更新
            listener.task.fragment.refreshContent();
        } else {
            // エラー発生
            // ダイアログを表示
            String message = listener.task.fragment.getErrorMessage(result);
            // Example: CONNECTION_ERROR, reported when ShareManager is not idle, yields the
            // not-connected text. The dialog is only built when j() is a CigSettingActivity.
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
