package jp.co.fenrovex.ic.connectstation;

/**
 * A null status means success. A non-null itemSize is added to the batch total.
 */
interface ItemCallback {
	/**
	 * Called after finishing processing the media item.
	 * 
	 * @param status   Result status.
	 * @param itemSize Item size.
	 */
	public void onResult(TransferStatus status, Long itemSize);
}
