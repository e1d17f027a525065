/*
 * Toolbar click handler that clears the activity's selection and then calls showItemList on it.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumListAllItemsClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	AlbumListAllItemsClickListener(AlbumFragment fragment, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
	    activity.clearSelection();
	    activity.showItemList();
	}
}
