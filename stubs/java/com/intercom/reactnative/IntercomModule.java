/*
 * Stand-in for Intercom's React Native module (com.intercom.reactnative.IntercomModule), written
 * from its caller MainNotificationService; only its two static calls. A push is Intercom's when
 * its data has "receiver" = "intercom_sdk". Such a push is shown as a notification on the
 * "intercom" channel, with its title and body taken from the data keys "title" and "body".
 */
package com.intercom.reactnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IntercomModule {
    private static final String RECEIVER_KEY = "receiver";
    private static final String INTERCOM_RECEIVER = "intercom_sdk";
    private static final String CHANNEL_ID = "intercom";
    private static final String CHANNEL_NAME = "Intercom";

    private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

    public static boolean isIntercomPush(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        return INTERCOM_RECEIVER.equals(data.get(RECEIVER_KEY));
    }

    public static void handleRemotePushMessage(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        // Intercom's module passes the data to its push client, which builds the notification
        // itself; this draws a plain one.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .build();
        manager.notify(nextNotificationId.getAndIncrement(), notification);
    }
}
