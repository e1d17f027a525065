/*
 * Moves on from the relation status check to the content update, whatever error code arrives.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class UpdateRelationStatusListener implements ErrorCallback {
    final UpdateRelationStatusTask task;

    UpdateRelationStatusListener(UpdateRelationStatusTask task) {
        this.task = task;
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        new StringBuilder("App::UpdateRelationStatusTask resultCode=").append(errorCode);
        // The next task starts on the UI thread through the current activity; with no current
        // activity the chain stops here.
        if (task.app.currentActivity != null) {
            task.app.currentActivity.runOnUiThread(new StartUpdateContentTaskRunnable(this));
        }
    }
}
