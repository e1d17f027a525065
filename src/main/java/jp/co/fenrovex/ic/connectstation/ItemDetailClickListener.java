/*
 * Edit-info toolbar handler of Select mode. For a single selection it opens the album editor or
 * the item editor in the activity.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class ItemDetailClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final ArrayList detailSelection;
    final ArrayList masterSelection;
    final AlbumActivity activity;

    ItemDetailClickListener(AlbumSplitFragment albumSplitFragment, ArrayList arrayList, ArrayList arrayList2, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.detailSelection = arrayList;
        this.masterSelection = arrayList2;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        // Proceeds only if a list captured when the toolbar was built held exactly one entry. For
        // example, one album proceeds, while two albums or an empty selection is ignored.
        if ((this.detailSelection != null && this.detailSelection.size() == 1) || (this.masterSelection != null && this.masterSelection.size() == 1)) {
            AlbumFragment master = this.fragment.getMasterFragment();
            // The editor is chosen by the master's current mode, not by which captured list passed
            // the check. The selection is then read again live and its first entry is opened.
            if (master.mode == MasterViewMode.Select) {
                ArrayList albums = master.getSelectedAlbums();
                if (albums != null && albums.size() > 0) {
                    this.activity.openAlbumEditor((Album) albums.get(0));
                }
            } else {
                // When the master is not selecting, the detail page's item controller supplies the
                // item. A null controller or an empty item list opens nothing.
                ItemFragment detail = this.fragment.getDetailFragment().getItemController();
                if (detail != null) {
                    ArrayList items = detail.getSelectedItems();
                    if (items != null && items.size() > 0) {
                        this.activity.openItemEditor((ContentItem) items.get(0));
                    }
                }
            }
        }
    }
}
