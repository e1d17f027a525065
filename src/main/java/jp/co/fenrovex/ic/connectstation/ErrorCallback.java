package jp.co.fenrovex.ic.connectstation;

/**
 * Callback interface that reports completion of a transfer operation.
 */
interface ErrorCallback {
    /**
     * Indicates that the transfer operation has completed.
     *
     * @param status error status; {@code null} if no error occurred
     */
    void onError(TransferStatus status);
}
