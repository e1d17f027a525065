/*
 * Task that setupPager posts with a 100 ms delay; when run, it rebuilds the owner page's toolbar.
 */
package jp.co.fenrovex.ic.connectstation;

final class UpdateToolbarRunnable implements Runnable {
    final ItemPageFragment owner;

    UpdateToolbarRunnable(ItemPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.updateToolbar();
    }
}
