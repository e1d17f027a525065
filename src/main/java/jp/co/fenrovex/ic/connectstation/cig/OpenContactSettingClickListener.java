/*
 * Click handler for one row of the contacts list. It copies the row's requestId, nickname and mail
 * address into a Bundle and opens a new ContactSettingFragment with those arguments.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.Bundle;
import android.view.View;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * 送信先アイテム押下時のイベントハンドラ。
 */
final class OpenContactSettingClickListener implements View.OnClickListener{
    /** このリスナーが登録されたFragment。 */
    final ContactsFragment fragment;
    /** アクティビティ */
    final CigSettingActivity activity;
    /** 押下アイテムに対応する送信先情報 */
    final ShareInfo contact;

    /**
     * コンストラクタ。
     * @param fragment 登録時のFragment。
     */
    OpenContactSettingClickListener(
            ContactsFragment fragment,
            CigSettingActivity activity,
            ShareInfo contact) {
        this.fragment = fragment;
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        // 送信先設定画面を表示する。
        ContactSettingFragment settingFragment = new ContactSettingFragment();
        Bundle args = new Bundle();
        // These keys must match the names ContactSettingFragment and DeleteConfirmListener read
        // back; a renamed key would leave that screen blank or unable to delete.
        args.putString("requestId", contact.requestId);
        args.putString("nickname", contact.nickName);
        args.putString("mailAddress", contact.mailAddress);
        settingFragment.e(args);
        // The new fragment and the R.id.container id go into the chained call on the activity, and
        // the final a() completes the chain.
        activity.d().a().b(R.id.container, settingFragment).a();
    }
}
