package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class BackClickListener3 implements View.OnClickListener {
    final CigSendRequestFragment2 fragment;
    final CigSettingActivity activity;

    BackClickListener3(CigSendRequestFragment2 fragment, CigSettingActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Back from the sent list returns to the settings menu instead of closing the activity.
        this.activity.showSettingsMenu();
    }
}
