/*
 * Refreshes the album list adapter when a thumbnail download reports completion, so the row shows
 * the picture.
 */
package jp.co.fenrovex.ic.connectstation;

final class AdapterRefreshOnLoaded implements CompletionListener
{
	final AlbumListAdapter adapter;

	AdapterRefreshOnLoaded(AlbumListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onComplete()
	{
		adapter.notifyDataSetChanged();
	}
}
