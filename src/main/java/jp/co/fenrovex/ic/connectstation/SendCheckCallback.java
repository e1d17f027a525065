/*
 * Continues a send after a status check: a true result reconnects the session and lets
 * SendResultCallback decide what follows, while false retries the check at once with the original
 * start time and the current time.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.List;

final class SendCheckCallback implements BooleanCallback {
    final ProgressFragment owner;
    final ConnectSession album;
    final List items;
    final long startTime;

    SendCheckCallback(ProgressFragment owner, ConnectSession album, List items, long startTime) {
        this.owner = owner;
        this.album = album;
        this.items = items;
        this.startTime = startTime;
    }

    @Override
    public final void onResult(Boolean canceled) {
        if (canceled.booleanValue()) {
            this.album.connect(new SendResultCallback(this));
        } else {
            ProgressFragment.retryStatusCheck(this.owner, this.album, this.items, this.startTime, System.currentTimeMillis());
        }
    }
}
