/*
 * Runs on the UI thread after a content update and refreshes what the current screen shows.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.CigTopActivity;
import jp.co.fenrovex.ic.connectstation.cig.CigTopFragment;

final class RefreshCurrentFragmentRunnable implements Runnable {
    final UpdateContentListener listener;

    RefreshCurrentFragmentRunnable(UpdateContentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // currentActivity is read at run time, so it is the screen that last started, not the one
        // current when the update began; on an AlbumActivity the visible fragment updates its
        // toolbar if it is one of the four album or item fragment types, and any other fragment is
        // left alone.
        if (listener.task.app.currentActivity instanceof AlbumActivity) {
            android.support.v4.a.u fragment = ((AlbumActivity) listener.task.app.currentActivity).findVisibleFragment();
            if (fragment instanceof AlbumFragment) {
                ((AlbumFragment) fragment).updateToolbar();
            } else if (fragment instanceof AlbumSplitFragment) {
                ((AlbumSplitFragment) fragment).updateToolbar();
            } else if (fragment instanceof ItemFragment) {
                ((ItemFragment) fragment).updateToolbar();
            } else if (fragment instanceof ItemPageFragment) {
                ((ItemPageFragment) fragment).updateToolbar();
            }
        } else if (listener.task.app.currentActivity instanceof CigTopActivity) {
            // On CigTopActivity only a CigTopFragment refreshes its menu; other activities get no
            // refresh.
            android.support.v4.a.u fragment = ((CigTopActivity) listener.task.app.currentActivity).findActiveFragment();
            if (fragment instanceof CigTopFragment) {
                ((CigTopFragment) fragment).refreshMenu();
            }
        }
    }
}
