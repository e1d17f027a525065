/*
 * Handles the EULA accept button by storing true under PreferenceKey.KEY_EULA and then switching
 * DeviceActivity to the discovery fragment. When the cast result of j() is null, neither step
 * runs.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;

final class AcceptClickListener implements View.OnClickListener {

    final EulaFragment fragment;

    AcceptClickListener(EulaFragment view) {
        fragment = view;
    }

    @Override
    public final void onClick(View view) {
        DeviceActivity app = (DeviceActivity)fragment.j();
        if (app != null) {
            CigPreferences.putBoolean(PreferenceKey.KEY_EULA.key, true);
            app.showDiscoveryFragment();
        }
    }
}
