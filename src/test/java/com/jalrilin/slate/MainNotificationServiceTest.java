/*
 * Checks that MainNotificationService posts a notification only for messages whose data has
 * receiver "intercom_sdk". Any other push, even one with a title, posts nothing.
 */
package com.jalrilin.slate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainNotificationServiceTest {
    @Test
    public void handsOnlyIntercomPushesToIntercom() {
        MainNotificationService service =
                Robolectric.buildService(MainNotificationService.class).create().get();
        NotificationManager notifications =
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Data with a title but no receiver key posts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Other").build());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Only with receiver "intercom_sdk" does a notification appear, making the count exactly
        // one.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("receiver", "intercom_sdk").addData("title", "Hi").build());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
