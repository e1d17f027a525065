package jp.co.fenrovex.ic.connectstation;

final class UploadItemResultCallback implements ItemCallback {
	/**
	 * Parent class.
	 */
	/* package */ final BatchUploadTask parent;
	
	/**
	 * Constructor.
	 * 
	 * @param parent	Parent class.
	 */
	/* package */ UploadItemResultCallback(BatchUploadTask parent) {
		this.parent = parent;
	}
	
	/**
	 * Called after finishing processing the media item.
	 * 
	 * @param status   Result status.
	 * @param fileSize Item size.
	 */
	public void onResult(TransferStatus status, Long fileSize) {
		// While cancelled, each result adds another UploadCanceled, so the list can hold it more
		// than once.
		if (this.parent.manager.cancelled) {
			this.parent.errors.add(TransferStatus.UploadCanceled);
		}

		// Summarize the errors registered during uploading.
		if (null != status) {
			this.parent.errors.add(status);
		}
		
		// Summarize the size of uploaded files.
		if (null != fileSize) {
			// The size is added whenever it is given, even alongside an error status.
			this.parent.totalSize += fileSize;
		}

		++this.parent.completedCount;

		// An error does not end the wait early. done is set only after every item reports.
		if (this.parent.completedCount >= this.parent.items.size()) {
			this.parent.done = true;
		}
	}
}
