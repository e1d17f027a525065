/*
 * Service that runs itself in the foreground with a single notification, id 1. It remembers the
 * last tap intent, title, text and icons, so later calls that pass null or 0 keep the earlier
 * values. showNotification rebuilds and reposts the notification on every call, and
 * stopForegroundNotification clears the remembered state and removes it. Binding returns a
 * ServiceBinder carrying this instance.
 */
package jp.co.fenrovex.ic.connectstation.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.a.bs;

public class CNCSService extends Service {

    /**
     * Decoded from resources with BitmapFactory for each post. Unlike the other remembered values,
     * it is not reset by stopForegroundNotification.
     */
    private int iconRes = 0;
    private String text = null;
    private PendingIntent contentIntent = null;
    /**
     * ServiceController reads this so that text updates happen only while a notification is shown.
     */
    boolean isForeground = false;
    private int smallIcon = 0;
    private String title = null;

    public final synchronized void stopForegroundNotification() {
        getClass();
        // Does nothing unless a notification is up; stopForeground(true) also removes the
        // notification.
        if (this.isForeground) {
            this.smallIcon = 0;
            this.title = null;
            this.text = null;
            this.contentIntent = null;
            this.isForeground = false;
            stopForeground(true);
        }
    }

    public final synchronized void showNotification(Class serviceClass, int i, int smallIcon, String title, String text) {
        bs builder = new bs(getApplicationContext());
        // Only a non-null class replaces the stored intent; otherwise the earlier intent is
        // reused.
        if (serviceClass != null) {
            Intent intent = new Intent(this, serviceClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        }
        if (this.contentIntent != null) {
            builder.a(this.contentIntent);
        }
        if (title != null) {
            this.title = title;
        }
        if (this.title != null) {
            builder.a(this.title);
        }
        if (text != null) {
            this.text = text;
        }
        if (this.text != null) {
            builder.b(this.text);
            // The text goes to the builder a second time only on the first post, not on updates
            // made while already in the foreground.
            if (!this.isForeground) {
                builder.c(this.text);
            }
        }
        if (smallIcon != 0) {
            this.smallIcon = smallIcon;
        }
        if (this.smallIcon != 0) {
            builder.a(this.smallIcon);
        }
        if (i != 0) {
            this.iconRes = i;
        }
        if (this.iconRes != 0) {
            builder.a(BitmapFactory.decodeResource(getResources(), this.iconRes));
        }
        builder.a(System.currentTimeMillis());
        builder.a(false);
        builder.a();
        // The id is always 1, so repeated calls replace the same notification.
        startForeground(1, builder.c());
        this.isForeground = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
}
