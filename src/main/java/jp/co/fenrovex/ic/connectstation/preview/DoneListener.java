/*
 * Callback run once preview details have been refreshed from an item.
 */
package jp.co.fenrovex.ic.connectstation.preview;

public interface DoneListener {
    void onDone();
}
