package jp.co.fenrovex.ic.connectstation;

import java.util.List;

/**
 * succeeded is true only when no error was collected, and errors is then null.
 */
public interface BatchCallback {
	/**
	 * Called after the batch of media items has finished processing.
	 *
	 * @param succeeded    True if all items are processed successfully.
	 * @param errors	   Information about unprocessed items and errors.
	 */
	public void onResult(Boolean succeeded, List errors);
}
