/*
 * Close-button handler for the device list's navigation bar; each click calls the activity's
 * handleBackNavigation, so the activity decides what closing does.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class NavCloseClickListener implements View.OnClickListener {
    final DeviceActivity activity;
    final DeviceFragment fragment;

    NavCloseClickListener(DeviceFragment deviceFragment, DeviceActivity deviceActivity) {
        this.fragment = deviceFragment;
        this.activity = deviceActivity;
    }

    public final void onClick(View view) {
        this.activity.handleBackNavigation();
    }
}
