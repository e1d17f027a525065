/*
 * Retry button handler. While the session has a login pending, the transfer is retried at once;
 * otherwise the session logs out first and RetryLogoutCallback receives the result.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;
    final ConnectSession item;

    RetryClickListener(final ProgressFragment owner, final ConnectSession item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.item.loginPending) {
            ProgressFragment.retryTransfer(this.owner);
        }
        else {
            this.item.logout(new RetryLogoutCallback(this));
        }
    }
}
