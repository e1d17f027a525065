/*
 * Static front for the bound CNCSService. bind creates a fresh connection and binds to the
 * service, and the notification calls act only after the service has connected. unbind stops the
 * notification and then releases the connection. Calls made before the connection completes, or
 * after unbind, do nothing.
 */
package jp.co.fenrovex.ic.connectstation.service;

import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.ic.connectstation.R;

public final class ServiceController {

    private static ServiceBindingHandler connection = null;

    public static void stopNotification() {
        CNCSService service = getService();
        if (service != null) {
            service.stopForegroundNotification();
        }
    }

    public static void bind(Context context) {
        // Each call replaces the stored connection, so unbind only releases the latest one.
        connection = new ServiceBindingHandler();
        if (context != null) {
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            context.bindService(new Intent(context, CNCSService.class), connection, 1);
        }
    }

    public static void showNotification(Class serviceClass, String title) {
        CNCSService service = getService();
        if (service != null) {
            // Passing null for text keeps any text shown earlier.
            service.showNotification(serviceClass, R.mipmap.ic_launcher, R.drawable.notification_icon, title, null);
        }
    }

    public static void updateNotificationText(String text) {
        CNCSService service = getService();
        // Acts only while a notification is shown, and its 0 and null arguments keep the stored
        // intent, title and icons.
        if (service != null && service.isForeground) {
            service.showNotification(null, 0, 0, null, text);
        }
    }

    private static CNCSService getService() {
        return connection == null ? null : connection.service;
    }

    public static void unbind(Context context) {
        CNCSService service = getService();
        if (service != null) {
            service.stopForegroundNotification();
        }
        if (connection != null && context != null) {
            // The connection is cleared only when a context was given to unbind with.
            context.unbindService(connection);
            connection = null;
        }
    }
}
