/*
 * Routes taps on the four entries of the CigSettingFragment screen by view id. The
 * sharing-destination and send-request entries call CigSettingActivity methods. The
 * receive-request and account-info entries create a new fragment and pass it, together with
 * R.id.container, into the activity's d().a().b(...).a() chain. Nothing happens unless the
 * fragment's j() is a CigSettingActivity and the view is non-null.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

import jp.co.fenrovex.ic.connectstation.R;

final class CigSettingClickListener implements View.OnClickListener {
    final CigSettingFragment fragment;

    CigSettingClickListener(CigSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if ((this.fragment.j() instanceof CigSettingActivity)) {
            CigSettingActivity activity =
                    (CigSettingActivity) this.fragment.j();
            if (view != null) {
                // An id not listed here falls to default and does nothing. Account info is the
                // last case, so it needs no break.
                switch (view.getId()) {
                    default:
                        break;
                    case R.id.cig_setting_sharing_destination:
                        activity.showPrivacyPage();
                        break;
                    case R.id.cig_setting_receive_request:
                        CigReceiveRequestFragment receiveRequestFragment =
                                new CigReceiveRequestFragment();
                        // A fresh CigReceiveRequestFragment is created on every tap rather than
                        // reused.
                        activity
                                .d()
                                .a()
                                .b(R.id.container, receiveRequestFragment)
                                .a();
                        break;
                    // The send request entry goes through showSendRequests, not straight to
                    // CigSendRequestListFragment.
                    case R.id.cig_setting_send_request:
                        activity.showSendRequests();
                        break;
                    case R.id.cig_setting_account_info:
                        AccountSettingFragment accountSettingFragment =
                                new AccountSettingFragment();
                        activity
                                .d()
                                .a()
                                .b(R.id.container, accountSettingFragment)
                                .a();
                }
            }
        }
    }
}
