package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Processing class that runs the download check for a batch of media items
 * and collects error information.
 */
final class BatchDownloadTask extends AsyncTask<Void, Integer, Void> {
	/*
	 * Members
	 */
	
	/**
	 * Caller for this class.
	 */
	/* package */ final AssetTransferManager manager;
	
	/**
	 * Callback notified when the batch has finished.
	 */
	private BatchCallback listener;
	
	/**
	 * Information about unprocessed items and errors.
	 */
	/* package */ List errors;
	
	/**
	 * Information about the media items that must be checked.
	 */
	/* package */ List items;
	
	/**
	 * Indicates how many media items have been checked.
	 */
	/* package */ int completedCount;
	
	/**
	 * Flag for checking whether the processing has finished.
	 */
	/* package */ Boolean done;
	
	/*
	 * Methods
	 */
	
	/**
	 * Constructor.
	 * 
	 * @param manager		Caller for this class.
	 * @param items			Items for a batch processing by this class.
	 * @param listener		Callback notified when the batch has finished.
	 */
	/* package */ BatchDownloadTask(AssetTransferManager manager, List items, 
			BatchCallback listener) {
		super();
		// errors starts empty, and onPostExecute treats an empty list as full success.
		this.errors = new ArrayList();
		this.items = null;
		this.completedCount = 0;
		this.done = false;
		this.manager = manager;
		this.listener = listener;
		this.items = items;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			for (Iterator i = this.items.iterator(); i.hasNext(); ) {
				ContentItem item = (ContentItem) i.next();
				// All checks are started before waiting. Each BatchItemCallback counts one
				// completion.
				this.manager.checkDownload(item, new BatchItemCallback(this));
			}

			// wait until all request are finished
			while (true) {
				// The loop polls every 500 ms. done is set either by BatchItemCallback or here on
				// cancel.
				Thread.sleep(500L);

				// A cancel adds DownloadCanceled and ends the wait, even if checks are still
				// pending.
				if (this.manager.cancelled) {
					this.errors.add(TransferStatus.DownloadCanceled);
					this.done = true;
					break;
				}

				if (this.done.booleanValue()) {
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.errors.add(TransferStatus.DownloadError);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (null != this.listener) {
			if (this.errors.size() <= 0) {
				// All items are processed successfully.
				this.listener.onResult(true, null);
			} else {
				// Unprocessed items and errors exist.
				this.listener.onResult(false, this.errors);
			}
		}

		// The cancel flag is reset after the listener is told, so the next batch starts
		// uncancelled.
		this.manager.cancelled = false;
	}
}
