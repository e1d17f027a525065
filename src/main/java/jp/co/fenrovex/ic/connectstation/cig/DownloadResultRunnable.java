/*
 * Applies a download result on the UI thread. NO_ERROR refreshes the fragment's receive list; any
 * other code shows the matching error dialog. In both cases the activity's progress indicator is
 * hidden afterwards.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class DownloadResultRunnable implements Runnable {

    final DownloadCallback callback;
    final ErrorCode error;
    final CigReceiveActivity activity;

    DownloadResultRunnable(DownloadCallback cb, ErrorCode err, CigReceiveActivity activity) {
        this.callback = cb;
        this.error = err;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ErrorCode.NO_ERROR == this.error) {
            this.callback.task.fragment.refreshReceiveList();
        } else {
            this.callback.task.fragment.showErrorDialog(this.callback.task.fragment.getErrorMessage(this.error));
        }
        this.activity.hideProgress();
    }
}
