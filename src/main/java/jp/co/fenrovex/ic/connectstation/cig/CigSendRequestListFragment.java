/*
 * Shows the sent sharing requests held in ShareManager's shareInfoList, one row per distinct
 * request id, and sets up the host CigSettingActivity's navigation bar with a Reload button and a
 * back button. populateRequestList rebuilds the rows from the shared list each time it runs.
 * a(View, Bundle) calls it once the layout exists, and LoadCigResultRunnable calls it again after
 * a successful download. Row taps, the new-request link, Reload and back are each handled by a
 * small listener class that keeps a reference to this fragment. getErrorMessage maps ErrorCode
 * values to the texts that the result runnables show in their error dialogs.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.a.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class CigSendRequestListFragment extends u {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup group) {
        // Passing false as the third argument means the inflated view is returned without being
        // attached to group; the caller adds it.
        return inflater.inflate(R.layout.fragment_cig_send_request_list, group, false);
    }

    /**
     * CONNECTION_ERROR and SERVER_DB_ERROR share one message. Any code not matched here, including
     * null (every test is ==), falls through to ms_GeneralError. The Load, Refresh and
     * SendApproval result runnables all take their dialog text from here.
     */
    public final String getErrorMessage(ErrorCode errorCode) {
        if (errorCode == ErrorCode.SERVER_MAINTENANCE_ERROR) {
            return k().getString(R.string.ms_Error_UpdatingCiG);
        }
        if (errorCode == ErrorCode.CONNECTION_ERROR || errorCode == ErrorCode.SERVER_DB_ERROR) {
            return k().getString(R.string.ms_Error_NotConnectedCiG);
        }
        if (errorCode == ErrorCode.UPDATE_LICENSE_ERROR) {
            return k().getString(R.string.ms_Error_UpdateLicense);
        }
        if (errorCode == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
            return k().getString(R.string.ms_Error_NotFoundAccount);
        }
        return k().getString(R.string.ms_GeneralError);
    }

    @Override
    public final void a(View view, Bundle bundle) {
        super.a(view, bundle);
        // A null view skips both the new-request listener and the first list build.
        if (view != null) {
            NewRequestClickListener newRequestClickListener = new NewRequestClickListener(this);
            ((TextView) view.findViewById(R.id.cig_send_request_list_new_request))
                    .setOnClickListener(newRequestClickListener);
            populateRequestList();
        }
    }

    @Override
    public final void c(Bundle bundle) {
        super.c(bundle);
    }

    @Override
    public final void x() {
        super.x();
        // The navigation bar is set up only when j() is a CigSettingActivity and the bar is found;
        // otherwise it is left untouched.
        if ((j() instanceof CigSettingActivity)) {
            CigSettingActivity activity = (CigSettingActivity) j();
            NavigationBar navigationBar =
                    (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                navigationBar.setVisibility(View.VISIBLE);
                navigationBar
                        .setStyle(NavigationStyle.DEFAULT);
                navigationBar
                        .setTitle(k().getString(R.string.gl_SendApprovalRequest));
                // Right items are cleared first so that Reload is the one item set here; get(0)
                // below then reads back its button so the reload listener can be attached.
                navigationBar.clearRightItems();
                ArrayList items = new ArrayList();
                items.add(NavigationItem.create(k().getString(R.string.gl_Reload)));
                navigationBar.setRightNavigationItems(items);
                Button reloadButton =
                        (Button) navigationBar.getRightNavigationButtons().get(0);
                if (reloadButton != null) {
                    reloadButton.setOnClickListener(
                            new SentRequestsReloadClickListener(this, activity));
                }
                navigationBar.showBackButton();
                // Back here calls showSettingsMenu through SentRequestsBackClickListener, whereas
                // back on CigSettingFragment finishes the activity.
                navigationBar
                        .getBackButton()
                        .setOnClickListener(
                                new SentRequestsBackClickListener(this, activity));
            }
        }
        // The toolbar is hidden in a separate instanceof check, so this happens even when no
        // navigation bar was found.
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

    /**
     * Rebuilds the rows from scratch: it removes the old rows, keeps the first sent request for
     * each requestId, then inflates one row per kept request. Example: sent requests with ids A,
     * B, A give two rows, the first A and then B. Does nothing when w() returns null.
     */
    final void populateRequestList() {
        int visibility = 0;
        View view = w();
        if (view != null) {
            ViewGroup requestListView = (ViewGroup) view.findViewById(R.id.cig_send_request_list);
            // Clearing first keeps repeated calls, one after each reload, from stacking duplicate
            // rows.
            requestListView.removeAllViews();
            LayoutInflater inflater = j().getLayoutInflater();
            List sentRequests =
                    new ArrayList(ShareManager.getInstance().shareInfoList.getSentRequests());
            ArrayList uniqueRequests = new ArrayList();
            Iterator sentIterator = sentRequests.iterator();
            while (sentIterator.hasNext()) {
                ShareInfo request = (ShareInfo) sentIterator.next();
                Iterator uniqueIterator = uniqueRequests.iterator();
                // Skip requests whose id is already listed
                boolean found = false;
                // Order of first appearance is kept. A later request with the same id is dropped
                // whole, whatever its nickname or read flag.
                while (uniqueIterator.hasNext()) {
                    if (((ShareInfo) uniqueIterator.next())
                            .requestId.equals(request.requestId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    uniqueRequests.add(request);
                }
            }

            int index = 0;
            while (index < uniqueRequests.size()) {
                ShareInfo request = (ShareInfo) uniqueRequests.get(index);
                LinearLayout itemLayout =
                        (LinearLayout) inflater.inflate(R.layout.collection_item_contact_for_mock, null);
                TextView nickNameView =
                        (TextView) itemLayout.findViewById(R.id.cig_contact_item_nickname);
                TextView mailAddressView =
                        (TextView) itemLayout.findViewById(R.id.cig_contact_item_mail_address);
                nickNameView.setText(request.nickName);
                mailAddressView.setText(request.mailAddress);
                // Rows whose read flag is false show both name and address in bold; read rows use
                // the default face.
                Typeface typeface = Typeface.DEFAULT;
                if (!request.read) {
                    typeface = Typeface.DEFAULT_BOLD;
                }
                nickNameView.setTypeface(typeface);
                mailAddressView.setTypeface(typeface);
                // Only index 0 gets selector_borders; every later row gets selector_bottom_border.
                if (index == 0) {
                    itemLayout.setBackgroundResource(R.drawable.selector_borders);
                } else {
                    itemLayout.setBackgroundResource(R.drawable.selector_bottom_border);
                }
                // Each row's listener keeps that row's own ShareInfo, whose aliasId and requestId
                // go on to DestructionConfirmListener if the user confirms.
                itemLayout.setOnClickListener(new ContactItemClickListener(this, request));
                requestListView.addView(itemLayout);
                index += 1;
            }
            TextView approvalView = (TextView) view.findViewById(R.id.cig_send_Approval);
            TextView descriptionView = (TextView) view.findViewById(R.id.cig_send_description);
            // 8 is View.GONE. With no sent requests, the approval heading and the description are
            // hidden; otherwise visibility stays 0, which is View.VISIBLE.
            if (uniqueRequests.size() == 0) {
                visibility = 8;
            }
            if (approvalView != null) {
                approvalView.setVisibility(visibility);
            }
            if (descriptionView != null) {
                descriptionView.setVisibility(visibility);
            }
        }
    }
}
