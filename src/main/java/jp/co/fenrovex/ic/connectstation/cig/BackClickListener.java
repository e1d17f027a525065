/*
 * Handles a tap on the back button that CigReceiveFragment places in the navigation bar. It asks
 * the CigReceiveActivity it was given to pop its fragment.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final CigReceiveFragment fragment;
    final CigReceiveActivity activity;

    BackClickListener(CigReceiveFragment parent, CigReceiveActivity caller) {
        this.fragment = parent;
        this.activity = caller;
    }

    @Override
    public void onClick(View view) {
        this.activity.tryPopFragment();
    }
}
