/*
 * Called by the dismiss listeners when their dialog has been dismissed.
 */
package jp.co.fenrovex.ic.connectstation;

public interface VoidCallback {
    void onDismissed();
}
