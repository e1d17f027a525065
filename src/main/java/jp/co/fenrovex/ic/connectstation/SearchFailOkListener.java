/*
 * OK handler for the search failure alert; it does nothing and leaves the flag reset to the
 * dismiss listener.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class SearchFailOkListener implements DialogInterface.OnClickListener {
    final DiscoveryFragment fragment;

    SearchFailOkListener(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
