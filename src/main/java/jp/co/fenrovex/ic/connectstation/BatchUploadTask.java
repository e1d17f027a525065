package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Processing class that uploads media items and collects error information.
 */
final class BatchUploadTask extends AsyncTask<Void, Integer, Void> {
	/*
	 * Members
	 */
	
	/**
	 * Caller for this class.
	 */
	/* package */ final AssetTransferManager manager;
	
	/**
	 * Callback for uploading that is kept by UploadBatchCallback.
	 */
	private UploadBatchCallback listener;
	
	/**
	 * ConnectSession to connect and communicate to the CMS.
	 */
	private ConnectSession session;
	
	/**
	 * Information about unuploaded items and errors.
	 */
	/* package */ List errors;
	
	/**
	 * Information about the media items that must be uploaded.
	 */
	/* package */ List items;
	
	/**
	 * Indicates how many media items have been uploaded.
	 */
	/* package */ int completedCount;
	
	/**
	 * Flag indicating whether the processing has finished.
	 */
	/* package */ Boolean done;
	
	/**
	 * Total size of uploaded files.
	 */
	/* package */ long totalSize;
	
	/*
	 * Methods
	 */
	
	/**
	 * Constructor.
	 * 
	 * @param manager		Caller for this class.
	 * @param items			MediaItem for a batch processing by this class.
	 * @param session		ConnectSession kept in the caller.
	 * @param listener		Callback for uploading that is kept 
	 * 						by UploadBatchCallback.
	 */
	/* package */ BatchUploadTask(AssetTransferManager manager, List items, 
			ConnectSession session, UploadBatchCallback listener) {
		super();
		// errors starts empty, and onPostExecute treats an empty list as full success.
		this.errors = new ArrayList();
		this.items = null;
		this.session = null;
		this.completedCount = 0;
		this.done = false;
		this.totalSize = 0;
		this.manager = manager;
		this.listener = listener;
		this.items = items;
		this.session = session;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			for (Iterator i = this.items.iterator(); i.hasNext(); ) {
				MediaItem item = (MediaItem) i.next();
				// Every upload is requested up front. The loop below waits until
				// UploadItemResultCallback has counted one result per item.
				this.manager.uploadAsset(
						item, this.session, new UploadItemResultCallback(this));
			}

			// wait until all request are finished
			while (true) {
				// The loop polls every 500 ms. A cancel adds UploadCanceled and ends the wait
				// early.
				Thread.sleep(500L);
				if (this.manager.cancelled) {
					this.errors.add(TransferStatus.UploadCanceled);
					this.done = true;
					break;
				}

				if (this.done.booleanValue()) {
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.errors.add(TransferStatus.UploadError);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (null != this.listener) {
			// totalSize is reported on both paths, including sizes of items that finished before
			// an error.
			if (this.errors.size() != 0) {
				// Some errors occurred during uploading.
				this.listener.onBatchResult(false, this.errors, this.totalSize);
			} else {
				// All items are uploaded successfully.
				this.listener.onBatchResult(true, null, this.totalSize);
			}
		}

		// The cancel flag is reset after the listener is told, so the next batch starts
		// uncancelled.
		this.manager.cancelled = false;
	}
}
