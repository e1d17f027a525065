package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class ReloadClickListener3 implements View.OnClickListener {
    final CigSendRequestFragment2 fragment;
    final CigSettingActivity activity;

    ReloadClickListener3(CigSendRequestFragment2 fragment, CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Progress stays shown through the refresh and load chain until LoadCigResultRunnable or
        // RefreshResultRunnable2 hides it.
        this.activity.showProgress();
        new RefreshRequestsTask2(this.fragment).execute(new Void[0]);
    }
}
