/*
 * UI-thread runnable posted by ConnectionListener.onError; it either refreshes through the
 * fragment's callback or shows the session error dialog, depending on the error code.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ConnectionErrorRunnable implements Runnable {
    final ConnectionListener parent;
    final ErrorCode error;

    ConnectionErrorRunnable(final ConnectionListener parent, final ErrorCode error) {
        this.parent = parent;
        this.error = error;
    }

    @Override
    public void run() {
        // NO_ERROR arriving through onError counts as completion and calls onRefresh instead of
        // showing a dialog.
        if (ErrorCode.NO_ERROR == this.error) {
            if (this.parent.parent.owner.callback != null) {
                this.parent.parent.owner.callback.onRefresh();
            }
        }
        else {
            // Every other code takes this path, including the CONNECTION_ERROR and CANCELED codes
            // that ItemInfoTask reports before starting a download.
            ProgressFragment.showCigErrorDialog(this.parent.parent.owner, this.error);
        }
    }
}
