/*
 * Receives the result of the content download started by UpdateContentTask and schedules a screen
 * refresh.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.session.ResultCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class UpdateContentListener implements ResultCallback {
    final UpdateContentTask task;
    final ShareManager manager;

    UpdateContentListener(UpdateContentTask task, ShareManager manager) {
        this.task = task;
        this.manager = manager;
    }

    @Override
    public final void onResult(ErrorCode errorCode) {
        new StringBuilder("App::UpdateContentTask resultCode=").append(errorCode);
        // Unregisters itself from ShareManager, then posts the refresh to the UI thread through
        // the current activity; with no current activity nothing is refreshed.
        manager.relationListener = null;
        if (task.app.currentActivity != null) {
            task.app.currentActivity.runOnUiThread(new RefreshCurrentFragmentRunnable(this));
        }
    }
}
