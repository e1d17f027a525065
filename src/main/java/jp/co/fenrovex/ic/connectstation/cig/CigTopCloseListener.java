/*
 * Click handler that CigTopFragment attaches to the navigation bar close button; each click calls
 * goToDevice on the activity passed in.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class CigTopCloseListener implements View.OnClickListener {
    final CigTopFragment fragment;
    final CigTopActivity activity;

    CigTopCloseListener(CigTopFragment owner, CigTopActivity parentActivity) {
        this.fragment = owner;
        this.activity = parentActivity;
    }
    @Override
    public void onClick(View v) {
        // リストに戻る
        this.activity.goToDevice();
    }
}
