package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.content.Intent;

/**
 * Stops the DownloadUploadService that was started just before logout, whatever result is
 * reported.
 */
final class LogoutResultCallback implements BooleanCallback {
    final ActivityLifecycleHandler tracker;
    final Activity activity;

    LogoutResultCallback(ActivityLifecycleHandler tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void onResult(Boolean _boolean) {
        new StringBuilder("Logout result").append(_boolean);
        activity.stopService(new Intent(activity, DownloadUploadService.class));
    }
}
