/*
 * Posted by the fragment's x 100 ms after the pending albums are reselected; it calls refresh on
 * the activity's root split fragment when one exists.
 */
package jp.co.fenrovex.ic.connectstation;

final class DelayedFlushRunnable implements Runnable
{
	final AlbumFragment fragment;
	final AlbumActivity activity;

	DelayedFlushRunnable(AlbumFragment fragment, AlbumActivity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

	public final void run()
    {
        AlbumSplitFragment splitFragment = activity.findRootFragment();
        if (splitFragment != null)
        {
        	splitFragment.refresh();
        }
    }
}
