/*
 * On the UI thread, stores the count from TransferListener.onStatus as the fragment's totalCount;
 * only positive counts are ever posted.
 */
package jp.co.fenrovex.ic.connectstation;

final class CountRunnable implements Runnable {
    final TransferListener parent;
    final int count;

    CountRunnable(final TransferListener parent, final int count) {
        this.parent = parent;
        this.count = count;
    }

    @Override
    public void run() {
        this.parent.owner.totalCount = this.count;
    }
}
