/*
 * Handler for the edit-info button in select mode: it opens the activity's item editor only when
 * exactly one item is selected, matching the enabled-icon rule in updateToolbar; zero or several
 * selected items do nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class SingleItemClickListener implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    SingleItemClickListener(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ItemFragment itemFragment = this.owner.getItemController();
        ArrayList<ContentItem> items = itemFragment.getSelectedItems();
        if (items.size() == 1) {
            this.activity.openItemEditor(items.get(0));
        }
    }
}
