package jp.co.fenrovex.ic.connectstation;

import java.util.List;

final class BatchItemCallback implements DownloadCheckCallback {
	/**
	 * Parent class.
	 */
	/* package */ final BatchDownloadTask parent;
	
	/**
	 * Constructor.
	 * 
	 * @param parent	Parent class.
	 */
	/* package */ BatchItemCallback(BatchDownloadTask parent) {
		this.parent = parent;
	}
	
	/**
	 * Called after the check of an item has finished.
	 * 
	 * @param needsUpload	Result of the check.
	 * @param errors 	 	Error information.
	 */
	public void onResult(Boolean needsUpload, List errors) {
		// Errors are kept only for items whose check returned false.
		if ((! needsUpload.booleanValue()) && (null != errors)) {
			this.parent.errors.addAll(errors);
		}

		++this.parent.completedCount;
		
		// The batch ends when every item has answered, or at the first non-empty error list even
		// if others are still pending.
		if ((this.parent.completedCount >= this.parent.items.size())
				|| ((null != errors) && (errors.size() > 0))) {
			this.parent.done = true;
		}
	}
}
