/*
 * Builds a quiet, low-importance notification whose body is a caller-supplied RemoteViews layout,
 * after making sure the channel it targets exists on Android O and later. The method returns the
 * builder without posting it.
 */
package com.altazo.quran.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.altazo.quran.R;

public class NotificationChannelManager {

    /**
     * Registers a channel with IMPORTANCE_LOW and no sound, but only on API 26+, where
     * NotificationChannel exists. If the NotificationManager service is null, it returns without
     * creating the channel.
     */
    private static void createNotificationChannel(Context context, String channel_id, String channel_name)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null,null);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Returns a builder with the custom RemoteViews as content. The caller posts it.
     * setSound(null) and defaults without sound or vibration cover devices where channel settings
     * don't apply.
     */
    public static NotificationCompat.Builder createSmallMediaNotificcation(Context context, String channel_id, String channel_name, RemoteViews remoteViews)
    {
        // Creation is attempted from API 24 up, but it only takes effect from API 26 because of
        // the check inside createNotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createNotificationChannel(context,channel_id,channel_name);
        }

        // On API 26+ the channel's low importance governs, and PRIORITY_MAX applies only on older
        // versions. setOngoing(false) lets the user dismiss the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,channel_id)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.drawable.ic_quran_trans:R.drawable.logo)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContent(remoteViews)
                .setOngoing(false)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setSound(null);

        return notificationBuilder;
    }
}
