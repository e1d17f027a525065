/*
 * Asynchronous callback that delivers one Boolean outcome to its caller.
 */
package jp.co.fenrovex.ic.connectstation;

public interface BooleanCallback {
    void onResult(Boolean bool);
}
