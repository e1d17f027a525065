package jp.co.fenrovex.ic.connectstation;

import java.util.List;

/**
 * succeeded is true only when no error was collected, and errors is then null. totalSize sums
 * every reported size.
 */
public interface UploadBatchCallback {
	/**
	 * Called after the batch of media items has finished being uploaded.
	 *
	 * @param succeeded    True if all items have been uploaded successfully.
	 * @param errors	   Information about unuploaded items and errors.
	 * @param totalSize	   Total size of uploaded files.
	 */
	public void onBatchResult(Boolean succeeded, List<TransferStatus> errors, Long totalSize);
}
