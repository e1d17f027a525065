/*
 * When run, shows the UNEXPECTED_ERROR session dialog on the fragment that owns the send task.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class UploadErrorRunnable implements Runnable {
    final CigSendTask parent;

    UploadErrorRunnable(final CigSendTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ProgressFragment.showCigErrorDialog(this.parent.owner, ErrorCode.UNEXPECTED_ERROR);
    }
}
