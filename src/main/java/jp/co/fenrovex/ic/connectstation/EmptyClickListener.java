/*
 * Dialog button handler that keeps a reference to an AlbumActivity and takes no action on any
 * button.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{
	final AlbumActivity activity;

	EmptyClickListener(AlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
