/*
 * After a session success, shows the 1-based position that follows progressIndex, so a
 * progressIndex of 0 displays 1.
 */
package jp.co.fenrovex.ic.connectstation;

final class ProgressCountRunnable implements Runnable {
    final ConnectionListener parent;

    ProgressCountRunnable(final ConnectionListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.parent.owner.updateProgress(this.parent.parent.owner.progressIndex + 1);
    }
}
