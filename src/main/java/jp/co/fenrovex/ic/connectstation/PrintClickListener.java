package jp.co.fenrovex.ic.connectstation;

import android.view.View;

/**
 * Third button in the four-icon toolbar; it opens the image picker, like ShareClickListener.
 */
final class PrintClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	PrintClickListener(AlbumFragment fragment, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
	    activity.openImagePicker();
	}
}
