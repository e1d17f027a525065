/*
 * Load-result listener that ignores the Boolean it receives and only calls onDone on the given
 * SelectionCallback, skipping the call when that callback is null.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectDoneListener implements LoadResultCallback {
    final ConnectSession device;
    final SelectionCallback doneCallback;

    ConnectDoneListener(ConnectSession device, SelectionCallback doneCallback) {
        this.device = device;
        this.doneCallback = doneCallback;
    }

    public final void onResult(Boolean result) {
        if (this.doneCallback != null) {
            this.doneCallback.onDone();
        }
    }
}
