package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ConvertResultTask implements Runnable {
    final ThumbnailListener owner;
    final ErrorCode result;

    ConvertResultTask(ThumbnailListener owner, ErrorCode result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (ErrorCode.NO_ERROR == result) {
            if (owner.parent.fragment.firstError == TransferStatus.ConvertErrorSomeFile ||
                    owner.parent.fragment.firstError == TransferStatus.ConvertErrorNotEnoughResourceSomeFile) {
                ProgressFragment.reportError(owner.parent.fragment, result);
                return;
            }
            if (owner.parent.fragment.uploadError == null) {
                if (ProgressFragment.hasLargeResolution(owner.parent.fragment.selectedItems)) {
                    ProgressFragment.reportError(owner.parent.fragment, ErrorCode.LARGE_RESOLUTION_FILE);
                }
                if (owner.parent.fragment.callback != null) {
                    owner.parent.fragment.callback.onResult(result, owner.parent.fragment.selectedItems, false);
                }
                return;
            }
        }
        ProgressFragment.reportError(owner.parent.fragment, result);
    }
}
