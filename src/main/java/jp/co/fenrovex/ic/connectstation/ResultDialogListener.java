/*
 * Handles the button of the transfer result dialog and forwards the outcome to the progress
 * fragment's callback. In send mode, a large-resolution result stops here. For any other send
 * result, a successful send that includes unsupported video first shows the large-resolution
 * dialog. The callback then gets the result, the items and whether a conversion or upload problem
 * was recorded. In receive mode, the callback is only asked to refresh.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ResultDialogListener implements DialogInterface.OnClickListener {
    final ProgressFragment owner;
    final ErrorCode result;

    ResultDialogListener(ProgressFragment owner, ErrorCode result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.owner.mode == TransferType.Send) {
            if (this.result != ErrorCode.LARGE_RESOLUTION_FILE) {
                if (this.result == ErrorCode.NO_ERROR && ProgressFragment.containsUnsupportedVideo(this.owner.selectedItems)) {
                    ProgressFragment.showCigErrorDialog(this.owner, ErrorCode.LARGE_RESOLUTION_FILE);
                }
                if (this.owner.callback != null) {
                    // Example: a NO_ERROR result with firstError ConvertErrorSomeFile gives true;
                    // any result other than NO_ERROR gives false, whatever problems were recorded.
                    boolean hadConversionIssue = this.result == ErrorCode.NO_ERROR && (this.owner.firstError == TransferStatus.ConvertErrorSomeFile || this.owner.firstError == TransferStatus.ConvertErrorNotEnoughResourceSomeFile || this.owner.uploadError == TransferStatus.UploadError || this.owner.uploadError == TransferStatus.UploadNotSupport);
                    this.owner.callback.onResult(this.result, this.owner.selectedItems, hadConversionIssue);
                }
            }
        } else if (this.owner.mode == TransferType.Receive && this.owner.callback != null) {
            this.owner.callback.onRefresh();
        }
    }
}
