/*
 * OK handler for the row confirmation dialog. It starts SendApprovalTask with the two stored
 * strings and shows progress, which a later SendApproval, Refresh or LoadCig result runnable
 * hides.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class DestructionConfirmListener implements DialogInterface.OnClickListener {
    final CigSendRequestListFragment fragment;
    final CigSettingActivity activity;
    final String requestId;
    final String requestKey;

    DestructionConfirmListener(CigSendRequestListFragment fragment, CigSettingActivity activity, String requestId, String requestKey) {
        this.fragment = fragment;
        this.activity = activity;
        this.requestId = requestId;
        this.requestKey = requestKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity != null) {
            // Array order matters: SendApprovalTask reads index 0 as aliasId and index 1 as
            // requestId.
            new SendApprovalTask(this.fragment).execute(new String[]{this.requestId, this.requestKey});
            this.activity.showProgress();
        }
    }
}
