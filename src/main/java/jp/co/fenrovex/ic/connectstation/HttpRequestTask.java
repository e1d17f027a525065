/*
 * Runs one queued request on an AsyncTask worker and delivers the body to the callback in
 * onPostExecute. fetch opens the connection with the given method and a 30-second connect timeout,
 * reads the whole body into responseBody, and disconnects in finally. Any exception leaves
 * responseBody null, so the callback then receives null. onPostExecute calls the callback first
 * and only afterwards frees the queue slot and starts the next job.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpRequestTask extends AsyncTask {
	File tempFile;
	String responseBody;

	final HttpRequestQueue queue;
	URL url;
	String method;
	ResponseCallback callback;

	{
		this.tempFile = null;
		this.responseBody = null;
	}
	
    HttpURLConnection connection;
	
	HttpRequestTask(HttpRequestQueue queue, URL url, String method, ResponseCallback callback) {
		this.queue = queue;
		
		this.connection = null;
		this.url = url;
		this.method = method;
		this.callback = callback;
	}
	
	private Void fetch() {
		try {
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.connection.setRequestMethod(this.method);
			this.connection.setConnectTimeout(30000);
			this.connection.connect();
			
			// getInputStream throws for HTTP status codes of 400 and above, so those responses
			// also end with a null body.
			InputStream is = this.connection.getInputStream();
			// Decodes with the platform default charset, reading one char at a time.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			
			while (true) {
				int c = reader.read();
				if (c == -1)
					break;
				
				sb.append((char) c);
			}
			
			this.responseBody = sb.toString();
		} catch (Exception exception) {
			new StringBuilder("Failed to send ").append(this.url);
		} finally {
			if (this.connection != null) {
				this.connection.disconnect();
				this.connection = null;
			}
		}
		
		return null;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetch();
	}
	
    @Override
    protected final void onPostExecute(Object result) {
    	super.onPostExecute((Void) result);
    	
        HttpRequestQueue requestQueue = this.queue;
        if (this.callback != null) {
            callback.onResponse(this.responseBody);
        }
        
        synchronized (requestQueue.queue) {
            requestQueue.activeCount--;
        }
        
        requestQueue.processQueue();
    }
}
