/*
 * OK button of the accept prompt: it starts an AcceptRequestTask with the stored ID, nickname and
 * mail address. It then shows progress, which AcceptResultRunnable hides when the result arrives.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * 受け入れボタン
 */
final class ReceiveConfirmListener implements DialogInterface.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // 自分自身のActivity
    final CigSettingActivity activity;
    // 接続先のユーザーID
    final String sourceId;
    // 接続先の情報
    final String nickname;
    final String mailAddress;
    // コンストラクタ
    ReceiveConfirmListener(
            CigReceiveRequestFragment fragment,
            String sourceId, String nickname, String mailAddress,
            CigSettingActivity activity) {
        super();
        this.fragment = fragment;
        this.sourceId = sourceId;
        this.nickname = nickname;
        this.mailAddress = mailAddress;
        this.activity = activity;
    }
    // 押されたときの処理
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 接続申請を受け入れる
        AcceptRequestTask task = new AcceptRequestTask(fragment);
        // The order matters: AcceptRequestTask reads index 0 as the target user ID and index 2 as
        // the mail address, and needs all three entries.
        task.execute(new String[]{sourceId, nickname, mailAddress});

        // 進捗表示
        activity.showProgress();
    }
}
