/*
 * Runs later on a handler to look up the item fragment at a stored pager index, through the owning
 * listener's adapter, and refresh that fragment's layout if the adapter returns one.
 */
package jp.co.fenrovex.ic.connectstation;

final class DelayedPageRefreshRunnable implements Runnable {
    final PageChangeListener owner;
    final int index;

    DelayedPageRefreshRunnable(PageChangeListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        ItemFragment fragment = (ItemFragment) this.owner.adapter.getItem(this.index);
        if (fragment != null) {
            fragment.refreshLayout();
        }
    }
}
