/*
 * TV toolbar handler of Select mode. For a single selected album or item it starts a request on
 * that entry with a listener bound to the activity, and then clears the activity's selection.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class SplitTvClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final ArrayList detailSelection;
    final ArrayList masterSelection;
    final AlbumActivity activity;

    SplitTvClickListener(AlbumSplitFragment albumSplitFragment, ArrayList arrayList, ArrayList arrayList2, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.detailSelection = arrayList;
        this.masterSelection = arrayList2;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        // Uses the same gate as the edit-info button: a list captured when the toolbar was built
        // must hold exactly one entry, so a selection of two does nothing.
        if ((this.detailSelection != null && this.detailSelection.size() == 1) || (this.masterSelection != null && this.masterSelection.size() == 1)) {
            AlbumFragment master = this.fragment.getMasterFragment();
            // The master's live mode picks the path. In album selection, loadInfo runs on the
            // first currently selected album with an AlbumClosedListener on the activity.
            if (master.mode == MasterViewMode.Select) {
                ArrayList albums = master.getSelectedAlbums();
                if (albums != null && albums.size() > 0) {
                    ((Album) albums.get(0)).loadInfo(new AlbumClosedListener(this.activity));
                    // The selection is cleared only after a display request has actually been made.
                    this.activity.clearSelection();
                }
            } else {
                // Otherwise the item path runs: fetchDetail on the first selected item with an
                // AlbumClosedIntListener. A null controller or an empty list leaves the selection
                // untouched.
                ItemFragment detail = this.fragment.getDetailFragment().getItemController();
                if (detail != null) {
                    ArrayList items = detail.getSelectedItems();
                    if (items != null && items.size() > 0) {
                        ((ContentItem) items.get(0)).fetchDetail(new AlbumClosedIntListener(this.activity));
                        // clearSelection runs as soon as fetchDetail returns, not from the
                        // listener.
                        this.activity.clearSelection();
                    }
                }
            }
        }
    }
}
