package jp.co.fenrovex.ic.connectstation;

/**
 * Forwards {@link ItemResultCallback} results to an {@link ItemCallback}.
 */
final class ForwardingItemCallback implements ItemResultCallback {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Callback receiving delegated invocations.
     */
    final ItemCallback callback;

    /**
     * Creates the callback.
     *
     * @param manager owner transfer manager
     * @param callback callback receiving results
     */
    ForwardingItemCallback(AssetTransferManager manager, ItemCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    /**
     * Forwards the invocation to the parent.
     */
    public final void onItemResult(TransferStatus status, Long itemSize) {
        // Status and size pass through unchanged, so a null status still means success.
        this.callback.onResult(status, itemSize);
    }
}
