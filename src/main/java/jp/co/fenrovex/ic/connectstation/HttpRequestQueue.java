/*
 * Process-wide singleton that limits how many HTTP requests run at once. enqueue stores each
 * request as a three-element list of URL, method and callback, then calls processQueue, which
 * starts the newest waiting job as an HttpRequestTask on the AsyncTask thread pool while fewer
 * than eight are running. The queue list also serves as the lock for activeCount. Each finished
 * task decrements the count under that lock and calls processQueue again, so waiting jobs start as
 * slots free up.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.net.URL;
import java.util.ArrayList;

public final class HttpRequestQueue {
	private static HttpRequestQueue instance = new HttpRequestQueue();
	
    final ArrayList queue = new ArrayList();
	int activeCount;
	
	public static HttpRequestQueue getInstance() {
		return instance;
	}

	{
		this.activeCount = 0;
	}

	// Starts the most recently queued request, with at most 8 running at once.
	final void processQueue() {
		ArrayList nextJob;
		
		synchronized (this.queue) {
			if (this.queue.size() == 0)
				return;
			
			if (this.activeCount >= 8)
				return;
			
			nextJob = (ArrayList) this.queue.get(this.queue.size() - 1);
    		this.queue.remove(nextJob);
    		if (nextJob == null)
    			return;
    		
            ++this.activeCount;
		}
		
		URL url = (URL) nextJob.get(0);
		String method = (String) nextJob.get(1);
		ResponseCallback callback = (ResponseCallback) nextJob.get(2);
		HttpRequestTask task = new HttpRequestTask(this, url, method, callback);
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public final void enqueue(URL url, String method, ResponseCallback callback) {
		ArrayList job = new ArrayList();
		job.add(url);
		job.add(method);
		job.add(callback);
		
		synchronized (this.queue) {
			this.queue.add(job);			
		}
		
		processQueue();
	}
}
