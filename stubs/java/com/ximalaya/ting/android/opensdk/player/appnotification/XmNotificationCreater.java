// Stand-in for the Ximalaya open SDK's XmNotificationCreater: builds the player's notification, whose tap opens
// the given activity.
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class XmNotificationCreater {

    private static final String CHANNEL_ID = "xm_player";
    private static final XmNotificationCreater INSTANCE = new XmNotificationCreater();

    public static XmNotificationCreater getInstanse(Context context) {
        return INSTANCE;
    }

    public Notification createNotification(Context context, Class<?> activity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, activity),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentIntent(intent)
                .build();
    }
}
