/*
 * Switches the owning item fragment to Select mode on a click, but only while the activity's
 * searchShown flag is false; otherwise the click does nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ItemSelectModeClickListener implements View.OnClickListener {
    final ItemFragment owner;
    final AlbumActivity activity;

    ItemSelectModeClickListener(ItemFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.searchShown) {
            this.owner.setMode(ItemSelectionMode.Select);
        }
    }
}
