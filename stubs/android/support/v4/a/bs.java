// Stand-in for the support library's NotificationCompat.Builder (android.support.v4.a.bs): hands each setting to an android.app.Notification.Builder on one notification channel.
package android.support.v4.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class bs {
    private static final String CHANNEL_ID = "default";
    private final Notification.Builder builder;

    public bs(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike NotificationCompat.Builder, which creates no channel, this stub registers a
        // channel with the fixed id "default", named after the app label, each time a builder is
        // constructed and builds on that channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        this.builder = new Notification.Builder(context, CHANNEL_ID);
    }

    public final bs a(PendingIntent intent) {
        this.builder.setContentIntent(intent);
        return this;
    }

    public final bs a(CharSequence title) {
        this.builder.setContentTitle(title);
        return this;
    }

    public final bs b(CharSequence text) {
        this.builder.setContentText(text);
        return this;
    }

    public final bs c(CharSequence tickerText) {
        this.builder.setTicker(tickerText);
        return this;
    }

    public final bs a(int icon) {
        this.builder.setSmallIcon(icon);
        return this;
    }

    public final bs a(Bitmap icon) {
        this.builder.setLargeIcon(icon);
        return this;
    }

    public final bs a(long when) {
        this.builder.setWhen(when);
        return this;
    }

    public final bs a(boolean autoCancel) {
        this.builder.setAutoCancel(autoCancel);
        return this;
    }

    /** setOngoing(true), for the service's own notification. */
    public final bs a() {
        this.builder.setOngoing(true);
        return this;
    }

    /** setDefaults(DEFAULT_ALL), for the error notices. */
    public final bs b() {
        this.builder.setDefaults(Notification.DEFAULT_ALL);
        return this;
    }

    public final Notification c() {
        return this.builder.build();
    }
}
