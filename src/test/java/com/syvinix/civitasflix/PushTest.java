/*
 * Robolectric tests that call MyFirebaseMessagingService directly. They check that incoming data
 * messages become notifications, and that a new push token is stored in app settings and then
 * reported to a backend. setUp starts the device host and builds a fresh service for each test.
 * The token test also starts a backend process and calls Host.finishTasks to run pending work
 * before it checks the sent flag.
 */
package com.syvinix.civitasflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.syvinix.civitas.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private App app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Host.startDevice(app);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * A null type leaves out the "type" key, but the title and body still concatenate it, so they
     * become "Pleno null" and "Orden del día null".
     */
    private static RemoteMessage message(String type) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("title", "Pleno " + type).addData("msg", "Orden del día " + type);
        return type == null ? builder.build() : builder.addData("type", type).build();
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheApp() {
        service.onMessageReceived(message("1"));
        // Runs any work queued on the main looper before the second message arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        service.onMessageReceived(message(null));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            assertEquals("101", notification.getChannelId());
            // Strips the prefix to recover the type: "1" for the first message and "null" for the
            // untyped one.
            String type = notification.extras.getString(Notification.EXTRA_TITLE).substring("Pleno ".length());
            assertEquals("Orden del día " + type, notification.extras.getString(Notification.EXTRA_TEXT));
            boolean push = shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("pushNotification", false);
            // Only the message with type "1" opens the app without the pushNotification extra set
            // to true.
            assertEquals(!type.equals("1"), push);
        }
    }

    @Test
    public void newPushTokenIsSavedRegisteredAndMarkedSent() throws Exception {
        // What Firebase does before it calls onNewToken: it keeps the new token in its store.
        FirebaseInstanceId.getInstance();
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|100000000001|*", "{\"token\":\"push-1\",\"appVersion\":\"1\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();
        SharedPreferences settings = app.getSharedPreferences("app_settings", 0);
        Process backend = Host.startBackend();
        try {
            service.onNewToken("push-1");
            assertEquals("push-1", settings.getString("push_token", null));
            // The default of true means the check passes only when the flag was explicitly stored
            // as false.
            assertFalse(settings.getBoolean("push_token_sent", true));
            Host.finishTasks();
            assertTrue(settings.getBoolean("push_token_sent", false));
        } finally {
            // The backend is destroyed and awaited so it is fully gone before the second
            // registration.
            backend.destroy();
            backend.waitFor();
        }

        // With the backend gone, the token stays unsent.
        service.onNewToken("push-1");
        Host.finishTasks();
        // The flag is reset to false again even though the token value is unchanged.
        assertFalse(settings.getBoolean("push_token_sent", true));
    }
}
