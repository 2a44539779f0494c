package com.pelverix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pelverix.R;

/** Notifications of the apps that ads download: a() the helper, a(title) a builder, b() the manager. */
public class af_2 {

    private static final String CHANNEL_ID = "app_download";
    private static final af_2 INSTANCE = new af_2();

    public static af_2 a() {
        return INSTANCE;
    }

    private Context context() {
        return FileUtil.getContext();
    }

    /** A progress notification builder titled with the app's name. */
    public Notification.Builder a(String title) {
        Context context = context();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b();
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.app_icon_shuxiang).setContentTitle(title).setOnlyAlertOnce(true)
                .setAutoCancel(true);
    }

    /** The notification manager, with this helper's channel made. */
    public NotificationManager b() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            nm.createNotificationChannel(channel);
        }
        return nm;
    }
}
