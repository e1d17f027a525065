package jp.co.fenrovex.ic.connectstation;

import java.util.List;

/**
 * needsUpload false with errors marks a failed item. BatchItemCallback collects errors only in
 * that case.
 */
interface DownloadCheckCallback {
	/**
	 * Called when processing of the item has finished.
	 *
	 * @param needsUpload Result of the processing.
	 * @param errors 	  Error information.
	 */
	public void onResult(Boolean needsUpload, List errors);
}
