/*
 * Handles the navigation bar button that LoginFragment wires on the login screen. When the stored
 * login flag is set it calls the activity's handleBack, otherwise navigateToDevice.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
    final CigLoginActivity activity;
    final LoginFragment fragment;

    BackButtonListener(LoginFragment loginFragment, CigLoginActivity cigLoginActivity) {
        this.fragment = loginFragment;
        this.activity = cigLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The flag defaults to false, so with no stored value the navigateToDevice path is taken.
        if (CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false)) {
            this.activity.handleBack();
        } else {
            this.activity.navigateToDevice();
        }
    }
}
