/*
 * Refreshes the album list adapter when an item count result arrives, whatever its outcome or
 * index.
 */
package jp.co.fenrovex.ic.connectstation;

final class AdapterRefreshOnResult implements ItemCountListener
{
	final AlbumListAdapter adapter;

	AdapterRefreshOnResult(AlbumListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onResult(Boolean result, Integer index)
	{
		adapter.notifyDataSetChanged();
	}
}
