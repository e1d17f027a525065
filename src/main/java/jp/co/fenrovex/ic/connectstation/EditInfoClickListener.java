/*
 * Handler for the edit button in the Select toolbar. It opens the album editor for the single
 * album captured when the toolbar was built, and ignores clicks when zero or several albums were
 * selected.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class EditInfoClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final ArrayList selected;
	final AlbumActivity activity;

	EditInfoClickListener(AlbumFragment fragment, ArrayList selected, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.selected = selected;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
	    if (selected != null && selected.size() == 1)
	    {
	        activity.openAlbumEditor((Album)selected.get(0));
	    }
	}
}
