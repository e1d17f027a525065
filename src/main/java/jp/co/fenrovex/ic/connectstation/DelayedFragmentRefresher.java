/*
 * ItemFragment posts this 100 ms after it restores a pending selection. When run, it refreshes the
 * activity's root split fragment if one exists, and otherwise does nothing.
 */
package jp.co.fenrovex.ic.connectstation;

final class DelayedFragmentRefresher implements Runnable {
    final AlbumActivity activity;
    final ItemFragment fragment;

    DelayedFragmentRefresher(ItemFragment fragment, AlbumActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlbumSplitFragment split = this.activity.findRootFragment();
        if (split != null) {
            split.refresh();
        }
    }
}
