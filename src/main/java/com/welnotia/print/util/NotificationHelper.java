/*
 * Shows one download-progress notification with id 102, driven by repeated calls to
 * updateProgressNotification. init must run first to store the context and NotificationManager. A
 * call with progress 0 then builds the notification: on Android O and later through a channel
 * named after the package and a Notification.Builder, earlier through a
 * NotificationCompat.Builder. Later calls reuse that builder, so updates sent before a 0 call are
 * dropped. Negative progress shows the failure text, values below maxProgress move the bar, and
 * maxProgress shows the finished text.
 */
package com.welnotia.print.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welnotia.print.R;

public class NotificationHelper {

    // progress 为 0 时创建通知，小于 0 表示下载失败，等于 maxProgress 表示完成
    public static void updateProgressNotification(int maxProgress, int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Progress 0 is tested first, so it always rebuilds the builder even when maxProgress
            // is also 0. Creating a channel whose id already exists does not add a second one.
            if (progress == 0) {
                NotificationChannel channel = new NotificationChannel(context.getPackageName(), "channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, context.getPackageName());
                builder.setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setProgress(maxProgress, progress, false);
                notificationManager.notify(102, builder.build());
            } else if (progress < 0 && builder != null) {
                builder.setContentText(context.getString(R.string.downlaod_fail)).setProgress(0, 0, false);
                notificationManager.notify(102, builder.build());
            } else if (progress < maxProgress && builder != null) {
                // The text is the raw progress value followed by %, so 40 shows as "40%".
                builder.setProgress(maxProgress, progress, false)
                        .setContentText(String.valueOf(progress) + "%");
                notificationManager.notify(102, builder.build());

            } else if (progress == maxProgress && builder != null) {
                builder.setContentText(context.getString(R.string.downlaod_finish))
                        .setProgress(100, 100, false);
                notificationManager.notify(102, builder.build());
            }
        } else {
            if (progress == 0) {
                compatBuilder = new NotificationCompat.Builder(context);
                compatBuilder.setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(false)
                        .setOngoing(false).setSmallIcon(R.mipmap.ic_launcher);
                compatBuilder.setProgress(maxProgress, progress, false);
                notificationManager.notify(102, compatBuilder.build());
            } else if (progress < 0 && compatBuilder != null) {
                compatBuilder.setContentText(context.getString(R.string.downlaod_fail)).setProgress(0, 0, false);
                notificationManager.notify(102, compatBuilder.build());
            } else if (progress < maxProgress && compatBuilder != null) {
                // Before O, progress updates change only the bar and set no text.
                compatBuilder.setProgress(maxProgress, progress, false);
                notificationManager.notify(102, compatBuilder.build());

            } else if (progress == maxProgress && compatBuilder != null) {
                compatBuilder.setContentText(context.getString(R.string.downlaod_finish)).setProgress(0, 0, false);
                notificationManager.notify(102, compatBuilder.build());
            }
        }
    }

    /**
     * Stored by init. builder and compatBuilder keep the notification between calls, one for each
     * API path.
     */
    private static Context context;
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder compatBuilder;
    private static Notification.Builder builder;

    public static void init(Context context) {
        // Only the first call takes effect, because it is keyed on notificationManager still being
        // null.
        if (notificationManager == null) {
            NotificationHelper.context = context;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
