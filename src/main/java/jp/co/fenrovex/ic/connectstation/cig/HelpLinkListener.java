/*
 * Click handler for the about area of the login form page. It asks the login activity to open its
 * top web page, and does nothing when no activity was given.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class HelpLinkListener implements View.OnClickListener {
    final CigLoginActivity activity;
    final LoginPagerAdapter adapter;

    HelpLinkListener(LoginPagerAdapter loginPagerAdapter, CigLoginActivity cigLoginActivity) {
        this.adapter = loginPagerAdapter;
        this.activity = cigLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.activity != null) {
            this.activity.openTopWebPage();
        }
    }
}
