/*
 * Click handler for a receive list row's info icon. It opens the detail view for the album at the
 * position captured when the row was bound.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    ItemClickListener(CigReceiveAdapter cigReceiveAdapter, int i) {
        this.adapter = cigReceiveAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's activity is cast to CigReceiveActivity, so the adapter must be built with
        // that activity; a null activity makes the click do nothing.
        if (this.adapter.activity != null) {
            ((CigReceiveActivity) this.adapter.activity).showReceiveDetail(this.adapter.getItemAt(this.position));
        }
    }

    final CigReceiveAdapter adapter;
    final int position;
}
