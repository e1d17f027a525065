package jp.co.fenrovex.ic.connectstation;

/**
 * {@link Runnable} that kicks off the upload queue.
 */
final class ProcessQueueRunnable implements Runnable {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Creates the runnable.
     *
     * @param manager owner transfer manager
     */
    ProcessQueueRunnable(AssetTransferManager manager) {
        this.manager = manager;
    }

    @Override
    /**
     * Starts processing the next queued item.
     */
    public final void run() {
        // Each run asks the manager to start the next queued upload, and nothing else.
        this.manager.startNextUpload();
    }
}
