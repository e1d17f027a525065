/*
 * OK button of the error and limit dialogs. onClick does nothing, so the press only closes the
 * dialog through AlertDialog's default handling.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * OKボタン
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // コンストラクタ
    DismissDialogListener(CigReceiveRequestFragment fragment) {
        super();
        this.fragment = fragment;
    }
    // 押されたときの処理
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
