/*
 * Moves a progress value from TransferListener.onProgress onto the UI thread and shows it through
 * ProgressFragment.showSingleProgress.
 */
package jp.co.fenrovex.ic.connectstation;

final class ProgressRunnable implements Runnable {
    final TransferListener parent;
    final float progress;

    ProgressRunnable(final TransferListener parent, final float progress) {
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    public void run() {
        ProgressFragment.showSingleProgress(this.parent.owner, this.progress);
    }
}
