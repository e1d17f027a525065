package jp.co.fenrovex.ic.connectstation;

import android.view.View;

/**
 * Third button in the four-icon toolbar; it opens the image picker, like AlbumListLegacyUploadClickListener.
 */
final class AlbumListUploadClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	AlbumListUploadClickListener(AlbumFragment fragment, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
	    activity.openImagePicker();
	}
}
