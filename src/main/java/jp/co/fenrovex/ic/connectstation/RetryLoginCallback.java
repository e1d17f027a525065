/*
 * Second step of a transfer retry, run after the session reconnects. A non-null result restarts
 * the transfer on the ProgressFragment. A null result shows the no-connection error dialog, using
 * the owner's totalCount, for the session.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Collections;

final class RetryLoginCallback implements IntegerCallback {
    final RetryLogoutCallback parent;

    RetryLoginCallback(final RetryLogoutCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final Integer n) {
        new StringBuilder("[Retry] login = ").append(n);
        if (n != null) {
            ProgressFragment.retryTransfer(this.parent.parent.owner);
        }
        else {
            this.parent.parent.owner.showErrorDialog(Collections.singletonList(TransferStatus.NoConnectionToCMST), this.parent.parent.owner.totalCount, this.parent.parent.item);
        }
    }
}
