/*
 * Send handler for the approval-request screen. It reads the partner's mail address and nickname
 * and rejects an invalid or already-registered address with an alert. Otherwise it shows progress
 * and runs SendRequestTask with the address and a nickname. The progress indicator is hidden later
 * by SendRequestResultRunnable on failure or by ReloadResultRunnable after the reload.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

/**
 * 承認リクエスト送信画面の送信ボタン処理
 */
final class RequestSendClickListener implements View.OnClickListener {

    private final CigSendRequestFragment fragment;
    private final CigSettingActivity activity;

    RequestSendClickListener(final CigSendRequestFragment fragmentIn, final CigSettingActivity activityIn) {
        this.fragment = fragmentIn;
        this.activity = activityIn;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if w() returns null.
        final View view = fragment.w();
        if (null != view) {
            // キーボードを隠す
            CigSendRequestFragment.hideKeyboard(fragment);
            final TextView partnerMailAddress = (TextView) view.findViewById(R.id.cig_send_request_partner_mail_address);
            final TextView partnerNickName = (TextView) view.findViewById(R.id.cig_send_request_partner_nickname);
            if ((null == partnerMailAddress) || (null == partnerNickName)) {
                // Returns without any alert if either field is missing from the layout.
                return;
            }
            final String mailAddress = partnerMailAddress.getText().toString();
            final String nickName = partnerNickName.getText().toString();
            // 入力されたmailAddressが不正か否かのチェック
            AppInfo.getInstance();
            // An invalid address triggers an alert and returns before showProgress, so no
            // hideProgress is needed on this path.
            if (!AppInfo.isValidEmail(mailAddress)) {
                CigSendRequestFragment.showAlert(fragment, fragment.a(R.string.ms_Error_IlligalEmailAddress));
                return;
            }
            // 登録済みのメールアドレスか否かをチェック
            if (CigSendRequestFragment.isRegisteredMailAddress(mailAddress)) {
                // 既に登録済みのメールアドレスが入力されている
                CigSendRequestFragment.showAlert(fragment, fragment.a(R.string.ms_AlreadyRegisteredError));
                // The duplicate check uses an exact, case-sensitive match against confirmed
                // requests, and returns before any progress is shown.
                return;
            }
            // インジケータを表示する
            activity.showProgress();
            // 承認リクエストを送信する
            // 送信後登録されたかを確認し、ユーザリストを更新、アプリ動作へ戻す処理が走る
            ShareManager.getInstance();
            SendRequestTask task = new SendRequestTask(fragment);
            // ニックネームの入力はオプションなので入力されていない場合に限り代わりの名前を差し込む
            String registerNickName = nickName;
            // An empty nickname is replaced by the part before the first "@". For example,
            // "abc@host" gives "abc" and "@host" gives an empty string. An address without "@"
            // leaves the nickname empty.
            if (registerNickName.isEmpty()) {
                int atPosition = mailAddress.indexOf("@");
                if (atPosition != -1) {
                    registerNickName = mailAddress.substring(0, atPosition);
                }
            }
            // The arguments go in the order SendRequestTask reads them: the address at index 0 and
            // the nickname at index 1.
            task.execute(partnerMailAddress.getText().toString(), registerNickName);
        }
    }
}
