/*
 * Cancel-button listener for the delete confirmation dialog. Its empty onClick means cancelling
 * only closes the dialog and starts no task.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * 削除キャンセルリスナー。
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    /** フラグメント */
    final ContactSettingFragment fragment;

    /**
     * コンストラクタ
     * @param fragment フラグメント
     */
    DeleteCancelListener(ContactSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 処理なし。
    }
}
