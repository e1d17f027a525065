/*
 * Builds the CIG settings menu: four entries that share one CigSettingClickListener, plus an icon
 * that is visible only when ShareManager reports unread received requests. x() gives the host
 * CigSettingActivity's navigation bar the settings title and a back button that finishes the
 * activity, and it hides the toolbar.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.Bundle;
import android.support.v4.a.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class CigSettingFragment extends u {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.fragment_cig_setting, group, false);
    }

    @Override
    public final void a(View view, Bundle bundle) {
        super.a(view, bundle);
        if (view != null) {
            // One listener serves all four entries and tells them apart by view id, so these ids
            // must match the cases in CigSettingClickListener.
            CigSettingClickListener clickListener =
                    new CigSettingClickListener(this);
            TextView accountInfoView =
                    (TextView) view.findViewById(R.id.cig_setting_account_info);
            TextView sendRequestView =
                    (TextView) view.findViewById(R.id.cig_setting_send_request);
            // Unlike the other three entries, this one is cast to ViewGroup. Each cast must match
            // the view type in the layout, or a ClassCastException is thrown.
            ViewGroup receiveRequestView =
                    (ViewGroup) view.findViewById(R.id.cig_setting_receive_request);
            TextView sharingDestinationView =
                    (TextView) view.findViewById(R.id.cig_setting_sharing_destination);
            accountInfoView.setOnClickListener(clickListener);
            sendRequestView.setOnClickListener(clickListener);
            receiveRequestView.setOnClickListener(clickListener);
            sharingDestinationView.setOnClickListener(clickListener);
            ImageView receiveIconView =
                    (ImageView) view.findViewById(R.id.receive_icon_view);
            // The unread state is read only here, so the icon reflects the data as it was when the
            // view was built.
            boolean hasUnread =
                    ShareManager.getInstance().shareInfoList.hasUnreadReceived();
            receiveIconView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void c(Bundle bundle) {
        super.c(bundle);
    }

    @Override
    public final void x() {
        super.x();
        if ((j() instanceof CigSettingActivity)) {
            CigSettingActivity activity = (CigSettingActivity) j();
            NavigationBar navigationBar =
                    (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                // Removes right items such as the Reload button CigSendRequestListFragment adds,
                // since both screens use this activity's navigation bar.
                navigationBar.clearRightItems();
                navigationBar.setVisibility(View.VISIBLE);
                navigationBar
                        .setStyle(NavigationStyle.DEFAULT);
                navigationBar.setTitle(k().getString(R.string.gl_Title_Setting));
                // Back on this screen finishes the whole activity through CloseActivityListener.
                navigationBar.showBackButton();
                navigationBar
                        .getBackButton()
                        .setOnClickListener(new CloseActivityListener(this, activity));
            }
        }

        // The toolbar is hidden the same way as on the sent-request list screen.
        if ((j() instanceof CigSettingActivity)) {
            Toolbar toolbar =
                    (Toolbar) ((CigSettingActivity) j()).findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void y() {
        super.y();
    }

    @Override
    public final void z() {
        super.z();
    }
}
