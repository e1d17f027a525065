/*
 * Chooses, from an ErrorCode and from state reached through owner.parent.owner, whether to show an
 * error dialog or report success to the callback.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ConvertResultTask implements Runnable {
    final CigSendStatusListener owner;
    final ErrorCode result;

    ConvertResultTask(CigSendStatusListener owner, ErrorCode result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // A NO_ERROR result still shows a dialog when firstError is one of the two partial convert
        // errors. With no upload error, it may first warn with LARGE_RESOLUTION_FILE about
        // unsupported video, then calls onResult with false as the third argument. NO_ERROR with
        // an upload error, and every other code, falls through to the dialog for result.
        if (ErrorCode.NO_ERROR == result) {
            if (owner.parent.owner.firstError == TransferStatus.ConvertErrorSomeFile ||
                    owner.parent.owner.firstError == TransferStatus.ConvertErrorNotEnoughResourceSomeFile) {
                ProgressFragment.showCigErrorDialog(owner.parent.owner, result);
                return;
            }
            if (owner.parent.owner.uploadError == null) {
                if (ProgressFragment.containsUnsupportedVideo(owner.parent.owner.selectedItems)) {
                    ProgressFragment.showCigErrorDialog(owner.parent.owner, ErrorCode.LARGE_RESOLUTION_FILE);
                }
                if (owner.parent.owner.callback != null) {
                    owner.parent.owner.callback.onResult(result, owner.parent.owner.selectedItems, false);
                }
                return;
            }
        }
        ProgressFragment.showCigErrorDialog(owner.parent.owner, result);
    }
}
