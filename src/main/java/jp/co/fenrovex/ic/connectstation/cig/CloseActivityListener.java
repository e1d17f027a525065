/*
 * Back-button listener set by CigSettingFragment.x(). A tap finishes the stored
 * CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class CloseActivityListener implements View.OnClickListener {
    final CigSettingFragment fragment;
    final CigSettingActivity activity;

    CloseActivityListener(CigSettingFragment fragment, CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
