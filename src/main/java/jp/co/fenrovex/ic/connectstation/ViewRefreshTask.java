/*
 * Refreshes the search UI again, posted 100 ms after a configuration change rebuilds the layout.
 */
package jp.co.fenrovex.ic.connectstation;

final class ViewRefreshTask implements Runnable {
    final DiscoveryFragment fragment;

    ViewRefreshTask(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public final void run() {
        this.fragment.updateSearchingState();
    }
}
