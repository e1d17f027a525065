/*
 * Dialog button handler that stops a pending send and then shows the canceled-error dialog for its
 * progress fragment.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class CancelSendListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;

    CancelSendListener(ProgressFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.owner.mode == TransferType.Send) {
            ShareManager mgr = ShareManager.getInstance();
            mgr.cancelDownload();
            // The active task is reset and detached so a later send starts without it; in modes
            // other than send, only the error dialog is shown.
            if (mgr.activeTask != null) {
                mgr.activeTask.reset();
                mgr.activeTask = null;
            }
        }
        ProgressFragment.showCigErrorDialog(this.owner, ErrorCode.CANCELED);
    }
}
