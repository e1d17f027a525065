/*
 * Argument-free callback invoked when a selection or connect step is done.
 */
package jp.co.fenrovex.ic.connectstation;

public interface SelectionCallback {
    void onDone();
}
