/*
 * Refreshes the album list adapter when an album's comment lookup reports completion, so rows
 * redraw.
 */
package jp.co.fenrovex.ic.connectstation;

final class AdapterRefreshOnDone implements AlbumCommentListener
{
	final AlbumListAdapter adapter;

	AdapterRefreshOnDone(AlbumListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onComplete()
	{
		adapter.notifyDataSetChanged();
	}
}
