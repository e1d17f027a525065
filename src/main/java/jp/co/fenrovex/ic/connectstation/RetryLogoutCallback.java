/*
 * First step of a transfer retry. If logout succeeded, the session reconnects and
 * RetryLoginCallback handles the result; otherwise the no-connection error dialog is shown.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Collections;

final class RetryLogoutCallback implements BooleanCallback {
    final RetryClickListener parent;

    RetryLogoutCallback(final RetryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final Boolean b) {
        new StringBuilder("[Retry] logout = ").append(b);
        // A null Boolean throws NullPointerException when it is unboxed here.
        if (b) {
            this.parent.item.connect(new RetryLoginCallback(this));
        }
        else {
            this.parent.owner.showErrorDialog(Collections.singletonList(TransferStatus.NoConnectionToCMST), this.parent.owner.totalCount, this.parent.item);
        }
    }
}
