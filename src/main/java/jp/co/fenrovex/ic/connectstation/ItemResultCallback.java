package jp.co.fenrovex.ic.connectstation;

/**
 * Callback interface notifying the result of file validation.
 */
public interface ItemResultCallback {

    /**
     * Invoked when the validation completes.
     *
     * @param status {@link TransferStatus} describing the outcome, or {@code null} when successful
     * @param fileSize resulting file size when the operation succeeds
     */
    void onItemResult(TransferStatus status, Long fileSize);
}
