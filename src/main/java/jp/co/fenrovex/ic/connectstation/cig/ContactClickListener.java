/*
 * Handles a tap on a received request row. It first enforces a limit of 20 on distinct confirmed
 * request IDs plus sent requests, showing an error dialog at or above it. Otherwise it asks
 * whether to accept: OK goes to ReceiveConfirmListener, and Cancel goes to ReceiveCancelListener,
 * which leads to a reject confirmation.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * リスト要素がクリックされた場合の処理を設定
 */
final class ContactClickListener implements View.OnClickListener {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // コンストラクタ
    ContactClickListener(CigReceiveRequestFragment fragment, ShareInfo contact) {
        super();
        this.fragment = fragment;
        this.contact = contact;
    }
    // 接続先の情報
    final ShareInfo contact;
    // クリックされたときの処理
    @Override
    public final void onClick(View v) {
        // 登録数が上限に達していたらエラーを表示する
        ShareManager shareManager = ShareManager.getInstance();
        // 登録されている要求ユーザーID（重複を除く）
        List<ShareInfo> registeredList = new ArrayList<ShareInfo>(shareManager.shareInfoList.getConfirmedRequests());
        // Collects each distinct requestId among confirmed requests. The inner loop only flags a
        // match, so a duplicate is counted once.
        List<String> registeredIds = new ArrayList<String>();
        for (ShareInfo info : registeredList) {
            boolean registered = false;
            for (String id : registeredIds) {
                if (id.equals(info.requestId)) {
                    registered = true;
                }
            }
            if (registered == false) {
                // 有効な双方向登録
                registeredIds.add(info.requestId);
            }
        }
        // 要求ユーザーIDの個数
        if (registeredIds.size() + shareManager.shareInfoList.getSentRequests().size() >= 20) {
            // Example: confirmed IDs A, A and B give 2 distinct IDs. With 18 sent requests the
            // total is 20, so this limit dialog appears instead of the accept prompt.
            String message = fragment.a(R.string.ms_MaxRegisteredError);
            if (fragment.j() instanceof CigSettingActivity) {
                CigSettingActivity activity = (CigSettingActivity) fragment.j();
                // ダイアログ
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // メッセージ
                alert.setMessage(message);
                // ボタン
                alert.setPositiveButton(fragment.a(R.string.gl_OK), new DismissDialogListener(fragment));
                // ダイアログを表示
                alert.show();
            }
        } else {
            // ダイアログを表示
            if (fragment.j() instanceof CigSettingActivity) {
                // The contact's aliasId, nickName and requestId go to ReceiveConfirmListener in
                // that order, and aliasId and requestId go to ReceiveCancelListener. Those
                // listeners pass them on to the accept or reject task.
                CigSettingActivity activity = (CigSettingActivity) fragment.j();
                // ダイアログ
                AlertDialog.Builder alert = new AlertDialog.Builder(fragment.j());
                // メッセージ
                alert.setMessage(fragment.a(R.string.ms_ConfirmationReceiveRequest));
                // ボタン
                alert.setPositiveButton(fragment.a(R.string.gl_OK), new ReceiveConfirmListener(fragment, contact.aliasId, contact.nickName, contact.requestId, activity));
                alert.setNegativeButton(fragment.a(R.string.gl_Cancel), new ReceiveCancelListener(fragment, contact.aliasId, contact.requestId));
                // ダイアログを表示
                alert.show();
            }
        }
    }
}
