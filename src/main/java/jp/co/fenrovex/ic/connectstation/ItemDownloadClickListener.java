/*
 * Download button handler that passes the ContentItem entries of the selected list to the
 * activity's download request. It holds the list given at construction, so entries changed in that
 * list later are what the click sees.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class ItemDownloadClickListener implements View.OnClickListener {

    final AlbumActivity activity;
    final ArrayList selectedItems;
    final ItemFragment fragment;

    ItemDownloadClickListener(ItemFragment fragment, ArrayList arrayList, AlbumActivity activity) {
        this.fragment = fragment;
        this.selectedItems = arrayList;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ArrayList items = this.selectedItems;
        if (items != null) {
            if (items.size() > 0) {
                ArrayList contentItems = new ArrayList();
                // Entries that are not ContentItem are dropped. A null or empty list does nothing,
                // but a non-empty list with no ContentItem still sends an empty request.
                for (Object obj : this.selectedItems) {
                    if (obj instanceof ContentItem) {
                        contentItems.add((ContentItem) obj);
                    }
                }
                this.activity.onDownloadItemsRequested(contentItems);
            }
        }
    }
}
