/*
 * Handles the Reload button. It shows the activity's progress indicator, then starts ListLoadTask;
 * the chain's result runnables hide the indicator when it fails or finishes.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    final CigReceiveFragment fragment;
    final CigReceiveActivity activity;

    ReloadClickListener(CigReceiveFragment parent, CigReceiveActivity caller) {
        this.fragment = parent;
        this.activity = caller;
    }

    @Override
    public void onClick(View view) {
        activity.showProgress();
        ListLoadTask task = new ListLoadTask(fragment);
        task.execute();
    }
}
