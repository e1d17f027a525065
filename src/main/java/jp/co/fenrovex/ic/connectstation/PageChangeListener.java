/*
 * Listens to the pager set up by ItemPageFragment.setupPager. When a page is reached it makes that
 * page's album current in the activity, refreshes the item fragment at that position at once, and
 * again 500 ms later.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

final class PageChangeListener implements android.support.v4.view.cr {
    final ItemPageFragment owner;
    final ConnectSession albumList;
    final AlbumActivity activity;
    final AlbumPagerAdapter adapter;

    PageChangeListener(ItemPageFragment owner, ConnectSession albumList, AlbumActivity activity, AlbumPagerAdapter adapter) {
        this.owner = owner;
        this.albumList = albumList;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void a(int position) {
        List albums = albumList.albums;
        Album album = null;
        // Guards positions past the end of the album list: with five albums, position 5 gives no
        // album, and nothing is updated.
        if (position < albums.size()) {
            album = (Album) albums.get(position);
        }

        if (album != null) {
            this.activity.setCurrentAlbum(album);
            ItemFragment fragment = (ItemFragment) this.adapter.getItem(position);
            if (fragment != null) {
                fragment.refreshLayout();

                // The second refresh runs through DelayedPageRefreshRunnable, which fetches the
                // fragment by position again instead of holding this instance.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new DelayedPageRefreshRunnable(this, position), 500);
            }
        }
    }
}
