package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class SentRequestsReloadClickListener implements View.OnClickListener {
    final CigSendRequestListFragment fragment;
    final CigSettingActivity activity;

    SentRequestsReloadClickListener(CigSendRequestListFragment fragment, CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Progress stays shown through the refresh and load chain until LoadCigResultRunnable or
        // RefreshSentResultRunnable hides it.
        this.activity.showProgress();
        new RefreshSentRequestsTask(this.fragment).execute(new Void[0]);
    }
}
