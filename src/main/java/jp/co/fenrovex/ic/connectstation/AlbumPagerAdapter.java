/*
 * Supplies one ItemFragment per album of a ConnectSession to a fragment pager, creating each
 * page's fragment the first time it is requested and caching it by position. setAlbum swaps the
 * session and empties the cache, so pages are rebuilt with the new server and album ids. getCount
 * follows the size of the session's album list and is zero when no session is set. setPrimaryItem
 * records the object the pager reports as its current page.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.Bundle;
import android.support.v4.a.at;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class AlbumPagerAdapter extends at {
    ConnectSession album;
    WeakReference currentFragmentRef = null;
    Object primaryItem;
    /**
     * Position-to-fragment cache; entries stay until setAlbum or clearFragments empties it.
     */
    private HashMap fragments = new HashMap();

    public AlbumPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        ItemFragment itemfrag;
        if (this.album != null) {
            ItemFragment frag = (ItemFragment) this.fragments.get(Integer.valueOf(position));
            if (frag == null) {
                // The position must lie within album.albums, which getCount bounds; the fragment
                // receives only the server id and the album id, not the Album object.
                Album albumItem = (Album) this.album.albums.get(position);
                itemfrag = new ItemFragment();
                Bundle args = new Bundle();
                args.putString("deviceId", this.album.serverId);
                args.putLong("albumId", albumItem.albumId);
                itemfrag.setArguments(args);
                this.fragments.put(Integer.valueOf(position), itemfrag);
            } else {
                itemfrag = frag;
            }
        } else {
            itemfrag = null;
        }
        return itemfrag;
    }

    public final void clearFragments() {
        this.fragments.clear();
    }

    public final void setAlbum(ConnectSession a) {
        this.album = a;
        this.fragments.clear();
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.primaryItem = object;
    }

    @Override
    public final int getCount() {
        int count = 0;
        if (this.album != null) {
            count = this.album.albums.size();
        }
        return count;
    }
}
