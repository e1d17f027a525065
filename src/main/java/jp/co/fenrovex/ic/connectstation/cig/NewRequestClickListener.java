/*
 * Handles the new-request link on the sent-request list. It counts distinct sent request ids plus
 * confirmed entries, then either shows ms_MaxRegisteredError or passes a new
 * CigSendRequestFragment into the activity's container chain.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

final class NewRequestClickListener implements View.OnClickListener {
    final CigSendRequestListFragment fragment;

    NewRequestClickListener(CigSendRequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if ((this.fragment.j() instanceof CigSettingActivity)) {
            CigSettingActivity activity = (CigSettingActivity) this.fragment.j();
            ShareManager shareManager = ShareManager.getInstance();
            ArrayList sentRequests =
                    new ArrayList(shareManager.shareInfoList.getSentRequests());
            // Only ids are collected, so this count matches the rows that
            // CigSendRequestListFragment shows after its own requestId deduplication.
            ArrayList requestIds = new ArrayList();
            Iterator sentIterator = sentRequests.iterator();
            while (sentIterator.hasNext()) {
                ShareInfo request = (ShareInfo) sentIterator.next();
                Iterator idIterator = requestIds.iterator();
                boolean found = false;
                while (idIterator.hasNext()) {
                    if (((String) idIterator.next())
                            .equals(request.requestId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    requestIds.add(request.requestId);
                }
            }

            int sentCount = requestIds.size();
            // getConfirmedRequests already keeps one entry per aliasId. Example: 9 sent and 11
            // confirmed give 20, so the limit dialog shows; 9 and 10 give 19, so the new-request
            // screen opens.
            int confirmedCount =
                    shareManager.shareInfoList.getConfirmedRequests().size();
            // At most 10 sent requests, and 20 together with confirmed ones
            if ((sentCount >= 10) || (sentCount + confirmedCount >= 20)) {
                if ((this.fragment.j() instanceof CigSettingActivity)) {
                    CigSettingActivity dialogActivity =
                            (CigSettingActivity) this.fragment.j();
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(dialogActivity);
                    builder.setMessage(this.fragment.a(R.string.ms_MaxRegisteredError));
                    // OK only closes the dialog, since OkDialogListener.onClick does nothing.
                    builder.setPositiveButton(this.fragment.a(R.string.gl_OK), new OkDialogListener(this.fragment));
                    builder.show();
                }
            } else {
                CigSendRequestFragment sendRequestFragment =
                        new CigSendRequestFragment();
                activity
                        .d()
                        .a()
                        .b(R.id.container, sendRequestFragment)
                        .a();
            }
        }
    }
}
