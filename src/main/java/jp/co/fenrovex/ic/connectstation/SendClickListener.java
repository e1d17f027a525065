/*
 * First button of the four-icon Normal toolbar, used for firmware not starting with 1.0, 1.1 or
 * 1.2; it calls openCigTop on the activity.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SendClickListener implements View.OnClickListener
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	SendClickListener(AlbumFragment fragment, AlbumActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		activity.openCigTop();
	}
}
