package com.pelverix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;

/**
 * Notifications of ad app downloads: a(appName) gives a builder for one download's progress,
 * b() the notification manager that shows and cancels it.
 */
public class af_2 {
    private static final String CHANNEL_ID = "ad_download";
    private static volatile af_2 instance;
    private final Context context;

    private af_2(Context context) {
        this.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 26) {
            b().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static af_2 a() {
        if (instance == null) {
            synchronized (af_2.class) {
                if (instance == null) {
                    instance = new af_2(SupperApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public Notification.Builder a(String appName) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.app_icon_shuxiang).setContentTitle(appName)
                .setContentText("正在下载").setOngoing(true).setProgress(100, 0, false);
    }

    public NotificationManager b() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
