/*
 * Retry button handler: starts a fresh search, which clears the device list and rearms the
 * 5-second timeout.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class RetrySearchClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;

    RetrySearchClickListener(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public final void onClick(View l) {
        this.fragment.startSearch();
    }
}
