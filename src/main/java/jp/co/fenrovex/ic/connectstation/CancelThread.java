/*
 * Runs ProgressFragment.retryStatusCheck off the UI thread for the listener's fragment, session
 * and items, using the cancel click time for both time arguments.
 */
package jp.co.fenrovex.ic.connectstation;

final class CancelThread implements Runnable {
    final CancelClickListener parent;
    final long startTime;

    CancelThread(final CancelClickListener parent, final long startTime) {
        this.parent = parent;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        ProgressFragment.retryStatusCheck(this.parent.owner, this.parent.item, this.parent.items, this.startTime, this.startTime);
    }
}
