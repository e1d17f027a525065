/*
 * Declares one callback, onDone, that takes no arguments and returns nothing.
 */
package jp.co.fenrovex.ic.connectstation;

public interface DoneCallback {
    public void onDone();
}
