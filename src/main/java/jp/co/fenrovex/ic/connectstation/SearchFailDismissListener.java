/*
 * Clears alertShowing when the search failure alert closes, so x() can start a new search when it
 * next runs.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class SearchFailDismissListener implements DialogInterface.OnDismissListener {
    final DiscoveryFragment fragment;

    SearchFailDismissListener(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fragment.alertShowing = false;
    }
}
