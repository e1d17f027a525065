/*
 * Click handler for the Select text button that updateNavigationBar shows in normal mode. While
 * the activity's search is shown it does nothing; otherwise it switches the page into select mode
 * and then sets the activity's pending items from the current item fragment's selection, clearing
 * pending albums.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class EnterSelectClickListener implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    EnterSelectClickListener(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.searchShown) {
            this.owner.setViewMode(AlbumMode.Select);
            ItemFragment itemFragment = this.owner.getItemController();
            if (itemFragment != null) {
                this.activity.pendingAlbums = null;
                this.activity.pendingItems = itemFragment.getSelectedItems();
            }
        }
    }
}
