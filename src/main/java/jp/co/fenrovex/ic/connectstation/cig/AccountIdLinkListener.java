/*
 * Click handler that opens the account-ID web page outside the app. It resolves the URL that
 * LinkTarget gives for that link against the login activity, wraps it in a VIEW intent and starts
 * it.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.fenrovex.ic.connectstation.util.LinkTarget;

final class AccountIdLinkListener implements View.OnClickListener {
    final CigLoginActivity activity;
    final LoginPagerAdapter adapter;

    AccountIdLinkListener(LoginPagerAdapter loginPagerAdapter, CigLoginActivity cigLoginActivity) {
        this.adapter = loginPagerAdapter;
        this.activity = cigLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // With no activity there is nothing to resolve the URL against or start from, so the click
        // does nothing.
        if (this.activity != null) {
            CigLoginActivity mActivity = this.activity;
            Uri uri = Uri.parse(LinkTarget.CANON_ID.getUrl(mActivity));
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The new-task flag starts the viewer in its own task rather than in the login
            // activity's task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }
}
