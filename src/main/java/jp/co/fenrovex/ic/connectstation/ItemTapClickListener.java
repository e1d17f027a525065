/*
 * Click handler that, only while the item fragment is in Normal selection mode, opens the
 * activity's search dialog for that fragment's album; in Select mode a tap does nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ItemTapClickListener implements View.OnClickListener {
    final ItemFragment owner;
    final AlbumActivity activity;

    ItemTapClickListener(ItemFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.mode == ItemSelectionMode.Normal) {
            this.activity.showSearchDialog(this.owner.album);
        }
    }
}
