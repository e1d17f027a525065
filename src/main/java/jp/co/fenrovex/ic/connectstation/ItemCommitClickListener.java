/*
 * Click handler for the download button that updateToolbar sets in select mode. It reads the
 * current item fragment's selection and returns when that is empty. Otherwise it hands the
 * selected content items to the activity's onDownloadItems.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class ItemCommitClickListener implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    ItemCommitClickListener(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ItemFragment itemFragment = this.owner.getItemController();
        ArrayList<ContentItem> items = itemFragment.getSelectedItems();
        if (items.size() == 0) {
            return;
        }

        // Builds a new list owned by this handler and keeps only ContentItem entries, so the
        // activity gets a list apart from the selection object that getSelectedItems returned.
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        for (Object obj : items) {
            if (obj instanceof ContentItem) {
                ContentItem ci = (ContentItem) obj;
                contentItems.add(ci);
            }
        }

        this.activity.onDownloadItems(contentItems);
    }
}
