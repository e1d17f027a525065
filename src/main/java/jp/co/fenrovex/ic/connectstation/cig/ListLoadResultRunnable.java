/*
 * Runs on the UI thread after the status check. NO_ERROR starts a DownloadTask for the same
 * fragment and leaves the progress indicator up for DownloadResultRunnable to hide. Any other code
 * shows the error dialog and hides the progress at once.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ListLoadResultRunnable implements Runnable {

    final ListLoadCallback callback;
    final ErrorCode error;
    final CigReceiveActivity activity;

    ListLoadResultRunnable(ListLoadCallback cb, ErrorCode err, CigReceiveActivity activity) {
        this.callback = cb;
        this.error = err;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ErrorCode.NO_ERROR == this.error) {
            DownloadTask task = new DownloadTask(this.callback.task.fragment);
            task.execute();
        } else {
            this.callback.task.fragment.showErrorDialog(this.callback.task.fragment.getErrorMessage(this.error));
            this.activity.hideProgress();
        }
    }
}
