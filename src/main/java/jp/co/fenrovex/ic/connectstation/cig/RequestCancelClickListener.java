/*
 * Cancel handler for the approval-request screen. It hides the keyboard through the fragment, then
 * calls the CigSettingActivity's showSendRequests without sending anything.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

/**
 * 承認リクエスト送信画面のキャンセルボタン処理
 */
final class RequestCancelClickListener implements View.OnClickListener {

    private final CigSendRequestFragment fragment;
    private final CigSettingActivity activity;

    RequestCancelClickListener(final CigSendRequestFragment fragmentIn, final CigSettingActivity activityIn) {
        this.fragment = fragmentIn;
        this.activity = activityIn;
    }

    @Override
    public void onClick(View v) {
        // キーボードを隠す
        CigSendRequestFragment.hideKeyboard(fragment);
        // 前の画面に戻る
        activity.showSendRequests();
    }
}
