/*
 * Item-page counterpart of the item list's share handler: every click calls the activity's
 * openCigTop, and the stored page fragment is never read.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ItemPageLegacyShareClickListener implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    ItemPageLegacyShareClickListener(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openCigTop();
    }
}
