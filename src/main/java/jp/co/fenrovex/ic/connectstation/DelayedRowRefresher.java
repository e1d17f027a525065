/*
 * Rebinds each visible list row by calling the adapter's getView with the existing child as the
 * reused view, which updates the rows in place when the adapter reuses that child. Posted by the
 * fragment's x 100 ms after it restores its state.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.ListView;

final class DelayedRowRefresher implements Runnable
{
	final AlbumFragment fragment;

	DelayedRowRefresher(AlbumFragment fragment)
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
                for (int position = first; position <= last; position++)
                {
                    // A list position maps to child index position minus first; for example, with
                    // first 5 and last 9, children 0 to 4 are rebound. Positions at or beyond
                    // getCount are skipped.
                    View child = listView.getChildAt(position - first);
                    if (position < listView.getCount())
                    {
                        listView.getAdapter().getView(position, child, listView);
                    }
                }
            }
        }
    }
}
