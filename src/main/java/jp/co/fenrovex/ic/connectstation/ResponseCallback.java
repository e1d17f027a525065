/*
 * Receives a response body. HttpRequestTask passes null when its fetch failed.
 */
package jp.co.fenrovex.ic.connectstation;

public interface ResponseCallback {
	public void onResponse(String response);
}
