/*
 * Receives the result of ShareManager's download for a DownloadTask. It clears ShareManager's
 * relationListener so this callback is not reused. When the fragment's host is a
 * CigReceiveActivity, it posts a DownloadResultRunnable to the UI thread; otherwise the result is
 * dropped.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ResultCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class DownloadCallback implements ResultCallback {

    final DownloadTask task;
    final ShareManager manager;

    DownloadCallback(DownloadTask task, ShareManager manager) {
        this.task = task;
        this.manager = manager;
    }

    @Override
    public void onResult(ErrorCode error) {
        this.manager.relationListener = null;

        if (task.fragment.j() instanceof CigReceiveActivity) {
            final CigReceiveActivity activity = (CigReceiveActivity) task.fragment.j();
            activity.runOnUiThread(new DownloadResultRunnable(this, error, activity));
        }
    }

}
