/*
 * Handles a tap on one row of the sent-request list. It shows a dialog built from the
 * ms_ConfirmationDestructionRequest, gl_OK and gl_Cancel resources. OK hands the row's aliasId and
 * requestId to DestructionConfirmListener, which starts SendApprovalTask. Cancel uses
 * DestructionCancelListener, whose onClick does nothing. The dialog appears only when the
 * fragment's j() is a CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.view.View;

import jp.co.fenrovex.ic.connectstation.R;

final class ContactItemClickListener implements View.OnClickListener {
    final ShareInfo contact;
    final CigSendRequestListFragment fragment;

    ContactItemClickListener(CigSendRequestListFragment fragment, ShareInfo contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        if ((this.fragment.j() instanceof CigSettingActivity)) {
            CigSettingActivity activity = (CigSettingActivity) this.fragment.j();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(this.fragment.a(R.string.ms_ConfirmationDestructionRequest));
            builder.setPositiveButton(this.fragment.a(R.string.gl_OK), new DestructionConfirmListener(this.fragment, activity, this.contact.aliasId, this.contact.requestId));
            builder.setNegativeButton(this.fragment.a(R.string.gl_Cancel), new DestructionCancelListener(this.fragment));
            builder.show();
        }
    }
}
