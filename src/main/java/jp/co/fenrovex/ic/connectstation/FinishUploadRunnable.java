package jp.co.fenrovex.ic.connectstation;

/**
 * {@link Runnable} that moves on to the next item.
 */
final class FinishUploadRunnable implements Runnable {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Creates the runnable.
     *
     * @param manager owner transfer manager
     */
    FinishUploadRunnable(AssetTransferManager manager) {
        this.manager = manager;
    }

    @Override
    /**
     * Starts processing the next item.
     */
    public final void run() {
        // Holds only the manager, and each run advances its queue by exactly one processNextItem
        // call.
        this.manager.processNextItem();
    }
}
