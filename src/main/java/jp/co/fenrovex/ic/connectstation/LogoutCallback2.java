package jp.co.fenrovex.ic.connectstation;

import java.util.Collections;

/**
 * A true check result reconnects before retrying, and false shows NoConnectionToCMST. The built
 * log string is never used.
 */
final class LogoutCallback2 implements BooleanCallback {
    final RetryClickListener parent;

    LogoutCallback2(final RetryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final Boolean b) {
        new StringBuilder("[Retry] logout = ").append(b);
        if (b) {
            this.parent.item.connect(new LoginCallback2(this));
        }
        else {
            this.parent.owner.showErrorDialog(Collections.singletonList(TransferStatus.NoConnectionToCMST), this.parent.owner.totalCount, this.parent.item);
        }
    }
}
