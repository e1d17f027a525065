/*
 * Back-button listener for the sent-request list. A tap calls showSettingsMenu on the stored
 * CigSettingActivity, unlike CloseActivityListener, which finishes the activity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class SentRequestsBackClickListener implements View.OnClickListener {
    final CigSendRequestListFragment fragment;
    final CigSettingActivity activity;

    SentRequestsBackClickListener(CigSendRequestListFragment fragment, CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showSettingsMenu();
    }
}
