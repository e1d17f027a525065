/*
 * Receives the final connect outcome: a success flag and an error code that may be null.
 */
package jp.co.fenrovex.ic.connectstation;

public interface ConnectResultListener {
    void onConnectFinished(Boolean bool, Integer num);
}
