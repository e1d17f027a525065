/*
 * Click handler for the account setting screen. It hides the soft keyboard and then asks the user
 * to confirm logging out, using static helpers on the owning fragment.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    // Constructors
    ButtonClickListener(AccountSettingFragment accountSettingFragment) {
        this.owner = accountSettingFragment;
    }

    @Override
    public final void onClick(View view) {
        AccountSettingFragment.hideKeyboard(this.owner);
        AccountSettingFragment.showLogoutConfirmation(this.owner);
    }

    final AccountSettingFragment owner;
}
