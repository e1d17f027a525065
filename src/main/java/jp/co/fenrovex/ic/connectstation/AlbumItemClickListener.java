/*
 * Handles taps on album rows according to the fragment's mode. In Normal mode a tap reports the
 * album to the activity through onAlbumSelected, first toggling the row when the activity has a
 * root selection. In Select mode a tap toggles the row, stores the new selection as the activity's
 * pendingAlbums so x can restore it, and rebuilds the toolbar.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener
{
    final AlbumFragment fragment;
    final AlbumListAdapter adapter;

    AlbumItemClickListener(AlbumFragment fragment, AlbumListAdapter adapter)
    {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id)
    {
        AlbumActivity activity = (AlbumActivity)fragment.j();
        if (activity != null)
        {
            switch (fragment.mode)
            {
            case Normal:
                ConnectSession albumSet = fragment.getAlbumSet();
                if (albumSet != null)
                {
                    // Taps at or past the session's album count do nothing.
                    if (index >= albumSet.albums.size())
                    {
                    	new StringBuilder("index is larger than albums count").append(" index:").append(index).append("albums count:").append(albumSet.albums.size());
                    }
                    else
                    {
                        Album album = (Album)adapter.getItem(index);
                        // An album whose owner is the empty string ignores the tap.
                        if (album.owner.equals(""))
                        {
                        }
                        else if (((AlbumActivity)fragment.j()).hasRootSelection())
                        {
                            // Tapping a selected row deselects it and reports null; tapping an
                            // unselected row selects it and reports the album.
                            boolean selected = adapter.isSelected(index);
                            adapter.setSelected(index, !selected);
                            if (selected)
                            {
                                activity.onAlbumSelected(null);
                            }
                            else
                            {
                                activity.onAlbumSelected(album);
                            }
                        }
                        else
                        {
                            activity.onAlbumSelected(album);
                        }
                    }
                }
                break;
            case Select:
                boolean selected = adapter.isSelected(index);
                adapter.setSelected(index, !selected);
                activity.pendingAlbums = fragment.getSelectedAlbums();
                activity.pendingItems = null;
                // Rebuilt because the Select toolbar buttons hold the selection list captured when
                // the toolbar was last built.
                fragment.updateToolbar();
                break;
            }
        }
    }
}
