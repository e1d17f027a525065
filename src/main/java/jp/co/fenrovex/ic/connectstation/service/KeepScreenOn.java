/*
 * Ties the window's keep-screen-on flag to the service notification. keepScreenOn shows a
 * notification that leads back to the activity's class and then sets the flag. allowScreenOff
 * removes the notification and clears the flag. Failures while changing flags are ignored.
 */
package jp.co.fenrovex.ic.connectstation.service;

import android.app.Activity;
import android.view.WindowManager;

public final class KeepScreenOn {

    public static void allowScreenOff(Activity activity) {
        // The notification is stopped even when activity is null.
        ServiceController.stopNotification();
        if (activity != null) {
            try {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Throwable th) {
            }
        }
    }

    public static void keepScreenOn(Activity activity, String title) {
        if (activity != null) {
            ServiceController.showNotification(activity.getClass(), title);
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Throwable th) {
            }
        }
    }
}
