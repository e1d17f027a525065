/*
 * Completes the firmware fetch started by attachAlbumListener, but only once o() holds, by
 * comparing the session's totalAlbums with the albums already loaded. Matching counts end loading.
 * A mismatch resets the root current album, sets noMoreAlbums, drops the saved selection, and
 * reloads through refreshAlbums with the fragment as the callback.
 */
package jp.co.fenrovex.ic.connectstation;

final class AlbumLoadCallback implements LoadResultCallback
{
	final AlbumFragment fragment;
	final ConnectSession albumSet;

	AlbumLoadCallback(AlbumFragment fragment, ConnectSession albumSet)
    {
        this.fragment = fragment;
        this.albumSet = albumSet;
    }

	@Override
    public final void onResult(Boolean result)
    {
        if (fragment.o())
        {
            if (albumSet.totalAlbums == albumSet.albums.size())
            {
                // Zero total albums forces LOADED even when the fragment was not LOADING.
                if (fragment.viewState == ViewState.LOADING || albumSet.totalAlbums <= 0L)
                {
                    fragment.setViewState(ViewState.LOADED);
                }
            }
            else
            {
                AlbumActivity albumActivity = (AlbumActivity)fragment.j();
                if (albumActivity != null)
                {
                    if (albumActivity.hasRootSelection())
                    {
                        albumActivity.setCurrentAlbum(null);
                    }
                    albumSet.noMoreAlbums = true;
                    fragment.selectedItems.clear();
                    // Registered before refreshAlbums so the load callbacks of that refresh reach
                    // the fragment.
                    albumSet.setCallback(fragment);
                    albumSet.refreshAlbums();
                }
            }
        }
    }
}
