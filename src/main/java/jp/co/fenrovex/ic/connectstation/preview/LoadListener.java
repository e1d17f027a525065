/*
 * Receives load results as cache version, page position and status code.
 */
package jp.co.fenrovex.ic.connectstation.preview;

public interface LoadListener {
    void onLoadUpdate(int version, int position, int status);
}
