/*
 * Builds download notifications on one silent, low-importance channel, shared through a single
 * eagerly made instance. Both methods take their context from FileUtil.getContext(). On Android O
 * and later, createBuilder first goes through getNotificationManager so that the channel exists
 * before a builder is tied to its id.
 */
package com.pelverix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pelverix.R;

/** Notifications of the apps that ads download: the helper, a builder per app and the manager. */
public class AdDownloadNotifications {

    private static final String CHANNEL_ID = "app_download";
    private static final AdDownloadNotifications INSTANCE = new AdDownloadNotifications();

    public static AdDownloadNotifications getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return FileUtil.getContext();
    }

    /** A progress notification builder titled with the app's name. */
    public Notification.Builder createBuilder(String title) {
        Context context = context();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called only for its side effect of creating the channel when it is missing; the
            // returned manager is not used here.
            getNotificationManager();
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Alerting only once keeps repeated progress updates from sounding again, and auto-cancel
        // removes the notification when it is tapped.
        return builder.setSmallIcon(R.drawable.app_icon_shuxiang).setContentTitle(title).setOnlyAlertOnce(true)
                .setAutoCancel(true);
    }

    /** The notification manager, with this helper's channel made. */
    public NotificationManager getNotificationManager() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is made once; later calls find it by id and skip creation. The channel's
        // shown name is its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            // Clearing the sound keeps every notification on this channel silent.
            channel.setSound(null, null);
            nm.createNotificationChannel(channel);
        }
        return nm;
    }
}
