/*
 * Completion hook that onAlbumsSynced wraps in a ConnectDoneListener. It sets noMoreAlbums on the
 * session and runs attachAlbumListener again, and does nothing when getAlbumSet returns null.
 */
package jp.co.fenrovex.ic.connectstation;

final class SelectionChangedCallback implements SelectionCallback
{
	final AlbumFragment fragment;

	SelectionChangedCallback(AlbumFragment fragment)
    {
        this.fragment = fragment;
    }

	public final void onDone()
    {
        ConnectSession connectSession = fragment.getAlbumSet();
        if (connectSession != null)
        {
            connectSession.noMoreAlbums = true;
            fragment.attachAlbumListener();
        }
    }
}
