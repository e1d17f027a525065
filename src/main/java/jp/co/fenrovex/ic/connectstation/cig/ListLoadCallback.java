/*
 * Carries the status check's result from ShareManager to the UI thread. When the task's fragment
 * is hosted by a CigReceiveActivity it posts a ListLoadResultRunnable; otherwise the result is
 * dropped.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ListLoadCallback implements ErrorCallback {

    final ListLoadTask task;

    ListLoadCallback(ListLoadTask task) {
        this.task = task;
    }

    @Override
    public void onError(ErrorCode error) {

        if (task.fragment.j() instanceof CigReceiveActivity) {
            final CigReceiveActivity activity = (CigReceiveActivity) task.fragment.j();
            activity.runOnUiThread(new ListLoadResultRunnable(this, error, activity));
        }

    }
}
