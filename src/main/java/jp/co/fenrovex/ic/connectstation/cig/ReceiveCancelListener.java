/*
 * Reject button of the accept prompt. Instead of rejecting at once, it opens a second dialog
 * asking to confirm. Its OK starts the reject through DestroyConfirmListener, and its Cancel
 * leaves the request unchanged.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * 拒否ボタン
 */
final class ReceiveCancelListener implements DialogInterface.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // 拒否先のユーザーID、メールアドレス
    final String userId;
    /**
     * ContactClickListener passes the contact's aliasId and requestId into these two fields.
     */
    final String mailAddress;
    // コンストラクタ
    ReceiveCancelListener(
            CigReceiveRequestFragment fragment,
            String userId, String mailAddress) {
        super();
        this.fragment = fragment;
        this.userId = userId;
        this.mailAddress = mailAddress;
    }
    // 押されたときの処理
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The second dialog is only shown when j() is a CigSettingActivity, because
        // DestroyConfirmListener needs that activity for the progress display.
        if (fragment.j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity) fragment.j();
            // ダイアログ
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            // メッセージ
            alert.setMessage(fragment.a(R.string.ms_ConfirmationDestructionRequest));
            // ボタン
            alert.setPositiveButton(fragment.a(R.string.gl_OK), new DestroyConfirmListener(fragment, userId, mailAddress, activity));
            alert.setNegativeButton(fragment.a(R.string.gl_Cancel), new CancelDialogListener(fragment));
            // ダイアログを表示
            alert.show();
        }
    }
}
