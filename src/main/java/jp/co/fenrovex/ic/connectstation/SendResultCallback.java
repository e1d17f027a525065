/*
 * Handles the reconnect result of a send: a null result retries the status check with the original
 * start time and the current time; any non-null result ends the chain here.
 */
package jp.co.fenrovex.ic.connectstation;

final class SendResultCallback implements IntegerCallback {
    final SendCheckCallback parent;

    SendResultCallback(SendCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(Integer result) {
        if (result == null) {
            ProgressFragment.retryStatusCheck(this.parent.owner, this.parent.album, this.parent.items, this.parent.startTime, System.currentTimeMillis());
        }
    }
}
