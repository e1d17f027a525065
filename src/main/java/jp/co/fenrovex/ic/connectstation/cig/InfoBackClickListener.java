/*
 * Handles the back button of CigReceiveInfoFragment. Instead of popping the fragment, it asks the
 * activity to show the receive progress, passing true.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class InfoBackClickListener implements View.OnClickListener {

    final CigReceiveInfoFragment fragment;
    final CigReceiveActivity activity;

    InfoBackClickListener(CigReceiveInfoFragment parent, CigReceiveActivity caller) {
        this.fragment = parent;
        this.activity = caller;
    }

    @Override
    public void onClick(View view) {
        activity.showReceiveProgress(true);
    }
}
