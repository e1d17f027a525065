/*
 * Cancel handler for the send-destination screen, attached by
 * CigSelectSendDestinationFragment.updateNavigationBar to the left navigation button. A click
 * finishes the given CigSendActivity, which closes the whole screen.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

/**
 * 送信先選択画面のキャンセルボタン処理
 */
final class CancelClickListener implements View.OnClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final CigSendActivity activity;

    CancelClickListener(CigSelectSendDestinationFragment fragmentIn, CigSendActivity activityIn) {
        this.fragment = fragmentIn;
        this.activity = activityIn;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
