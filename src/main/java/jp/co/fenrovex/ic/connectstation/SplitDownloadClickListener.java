/*
 * Download button of the split album screen. The selection lists captured at construction decide
 * whether a click does anything. The current selection of the album list or the item list is then
 * handed to the activity's download methods.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class SplitDownloadClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    /**
     * Captured item and album selections, taken when the listener was created; either may be null.
     */
    final ArrayList detailSelection;
    final ArrayList masterSelection;
    final AlbumActivity activity;

    SplitDownloadClickListener(AlbumSplitFragment albumSplitFragment, ArrayList arrayList, ArrayList arrayList2, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.detailSelection = arrayList;
        this.masterSelection = arrayList2;
        this.activity = activity2;
    }

    /**
     * The captured lists only gate the click. The album list's mode then decides whether current
     * albums or current items are downloaded. An empty current selection does nothing.
     */
    public final void onClick(View v) {
        // One non-empty captured list is enough, and a null list counts as empty; with both empty
        // or null the click is ignored.
        if ((this.detailSelection != null && this.detailSelection.size() > 0) || (this.masterSelection != null && this.masterSelection.size() > 0)) {
            AlbumFragment master = this.fragment.getMasterFragment();
            // In Select mode the albums chosen in the master list are downloaded; in any other
            // mode the items chosen in the detail view are downloaded.
            if (master.mode == MasterViewMode.Select) {
                ArrayList albums = master.getSelectedAlbums();
                if (albums != null && albums.size() > 0) {
                    this.activity.downloadAlbums(albums);
                }
            } else {
                // With no item controller the click does nothing.
                ItemFragment detail = this.fragment.getDetailFragment().getItemController();
                if (detail != null) {
                    ArrayList items = detail.getSelectedItems();
                    if (items != null && items.size() > 0) {
                        this.activity.downloadItems(items);
                    }
                }
            }
        }
    }
}
