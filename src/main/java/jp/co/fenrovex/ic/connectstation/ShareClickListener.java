package jp.co.fenrovex.ic.connectstation;

import android.view.View;

/**
 * Second button in the two-button toolbar; it opens the image picker.
 */
final class ShareClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	ShareClickListener(AlbumFragment fragment, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		activity.openImagePicker();
	}
}
