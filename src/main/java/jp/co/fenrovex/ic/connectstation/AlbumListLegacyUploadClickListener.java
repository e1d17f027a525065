/*
 * Second button of the two-icon Normal toolbar used for firmware starting with 1.0, 1.1 or 1.2; it
 * calls openImagePicker on the activity.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumListLegacyUploadClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	AlbumListLegacyUploadClickListener(AlbumFragment fragment, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		activity.openImagePicker();
	}
}
