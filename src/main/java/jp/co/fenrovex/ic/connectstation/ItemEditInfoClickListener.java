/*
 * Edit-info button handler that opens the item editor only when exactly one item is selected; zero
 * or several selections do nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class ItemEditInfoClickListener implements View.OnClickListener {

    final AlbumActivity activity;
    final ArrayList selectedItems;
    final ItemFragment fragment;

    ItemEditInfoClickListener(ItemFragment fragment, ArrayList arrayList, AlbumActivity activity) {
        this.fragment = fragment;
        this.selectedItems = arrayList;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.selectedItems != null) {
            if (this.selectedItems.size() == 1) {
                // The single entry is cast to ContentItem, so any other type throws
                // ClassCastException.
                this.activity.openItemEditor((ContentItem)this.selectedItems.get(0));
            }
        }
    }
}
