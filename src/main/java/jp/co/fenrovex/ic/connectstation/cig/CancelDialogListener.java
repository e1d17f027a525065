/*
 * Negative button of the reject confirmation. onClick does nothing, so the press only closes the
 * dialog through AlertDialog's default handling and leaves the request untouched.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * キャンセル
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // コンストラクタ
    CancelDialogListener(CigReceiveRequestFragment fragment) {
        super();
        this.fragment = fragment;
    }
    // 押されたときの処理
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
