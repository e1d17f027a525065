/*
 * OK-button listener for the delete confirmation dialog. It shows the progress dialog and then
 * starts a DeleteContactTask for the contact this screen displays.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 削除実行リスナー。
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    /** フラグメント */
    final ContactSettingFragment fragment;
    /** アクティビティ */
    final CigSettingActivity activity;

    /**
     * コンストラクタ
     * @param fragment フラグメント
     * @param activity アクティビティ
     */
    DeleteConfirmListener(
            ContactSettingFragment fragment,
            CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ローディング用ダイアログを表示する
        activity.showProgress();
        // 送信先を削除する。
        Bundle args = fragment.h();
        // The request id comes from the fragment's arguments. If the key is absent the task gets
        // null, finds no match, and reports ALREADY_DESTROYED_SHARE_ERROR.
        String requestId = args.getString("requestId");
        new DeleteContactTask(fragment).execute(requestId);
    }
}
