/*
 * Rebinds the visible rows the same way as DelayedRowRefresher, using a while loop. setSelectMode
 * posts it 100 ms after changing the adapter's selectionMode and invalidating the adapter.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.ListView;

final class VisibleRowRefresher implements Runnable
{
    final AlbumFragment fragment;

    VisibleRowRefresher(AlbumFragment fragment)
    {
        this.fragment = fragment;
    }

    public final void run()
    {
        View view = fragment.w();
        if (view != null)
        {
            ListView listView = (ListView)view.findViewById(R.id.uiid_album_tableview);
            if (listView != null)
            {
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                int pos = first;
                while (pos <= last)
                {
                    if (pos < listView.getCount())
                    {
                        // The child index is the list position minus the first visible position;
                        // for example, with first 10, position 12 is child 2. The count check
                        // skips positions past the adapter's end.
                        View child = listView.getChildAt(pos - first);
                        listView.getAdapter().getView(pos, child, listView);
                    }
                    pos++;
                }
            }
        }
    }
}
