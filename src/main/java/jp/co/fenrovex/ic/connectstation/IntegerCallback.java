/*
 * Asynchronous callback that delivers one Integer result to its caller.
 */
package jp.co.fenrovex.ic.connectstation;

public interface IntegerCallback {
    void onResult(Integer num);
}
