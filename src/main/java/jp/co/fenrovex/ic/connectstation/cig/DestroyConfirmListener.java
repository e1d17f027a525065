/*
 * OK button of the reject confirmation: it starts a RejectRequestTask with the stored user ID and
 * mail address. It then shows progress, which RejectResultRunnable hides once the result arrives.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * 接続申請を却下
 */
final class DestroyConfirmListener implements DialogInterface.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // 自分自身のActivity
    final CigSettingActivity activity;
    // 拒否先のユーザーID、メールアドレス
    final String userId;
    final String mailAddress;
    // コンストラクタ
    DestroyConfirmListener(
            CigReceiveRequestFragment fragment,
            String userId, String mailAddress,
            CigSettingActivity activity) {
        super();
        this.fragment = fragment;
        this.userId = userId;
        this.mailAddress = mailAddress;
        this.activity = activity;
    }
    // 押されたときの処理
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 接続申請を却下する
        RejectRequestTask task = new RejectRequestTask(fragment);
        // Two strings meet RejectRequestTask's need for more than one element. The task runs in
        // the background, so showProgress follows at once.
        task.execute(new String[]{userId, mailAddress});

        // 進捗表示
        activity.showProgress();
    }
}
