/*
 * Handler for the TV display button in the Select toolbar. It acts only when exactly one album was
 * selected when the toolbar was built: it calls loadInfo on that album with an
 * AlbumNullableClosedListener bound to the activity, then clears the activity's selection.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class DisplayTvClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final ArrayList selected;
	final AlbumActivity activity;

	DisplayTvClickListener(AlbumFragment fragment, ArrayList selected, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.selected = selected;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
	    if (selected != null && selected.size() == 1)
	    {
	        AlbumActivity activity = this.activity;
	        Album album = (Album)selected.get(0);
	        if (album != null)
	        {
                album.loadInfo(new AlbumNullableClosedListener(activity));
                activity.clearSelection();
	        }
	    }
	}
}
