/*
 * Handler for the download button in the Select toolbar. It passes the album list captured when
 * the toolbar was built to downloadAlbums, and does nothing when that list is null or empty.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class DownloadClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final ArrayList selected;
	final AlbumActivity activity;

	DownloadClickListener(AlbumFragment fragment, ArrayList selected, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.selected = selected;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
	    if (selected != null && selected.size() > 0)
	    {
	        activity.downloadAlbums(selected);
	    }
	}
}
