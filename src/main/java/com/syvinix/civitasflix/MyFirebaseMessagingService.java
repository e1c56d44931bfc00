/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. onMessageReceived
 * reads title, msg and type from the data payload, and showNotification posts a notification on
 * channel "101" whose tap opens MainActivity with a pushNotification extra chosen by the type.
 * onNewToken saves the refreshed push token as unsent. registerToken then sends it, with the app
 * token, language and version from App, through a TokenRegistrationTask. The task field lets only
 * one registration run at a time, and success marks the token as sent.
 */
package com.syvinix.civitasflix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.listaIncidencias.TokenRegistrationTask;
import com.syvinix.civitas.utils.AppSettings;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Non-null while a registration is pending; cleared on success and on error so a later call
     * can start another.
     */
    private TokenRegistrationTask registrationTask = null;

    /**
     * Crea la notificación push
     * @param title titulo
     * @param msg mensaje
     */
    private void showNotification(String title, String msg, int type) {
        // obtenemos el pending intent de la notificación normal
        PendingIntent pendingIntent;
            // Type 1 opens MainActivity with pushNotification false; any other type, including the
            // default 0, sets it to true.
            switch (type) {
                case 1: pendingIntent = createDefaultIntent(); break;
                default: pendingIntent = createPushIntent();
            }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // creamos el notification channel para las notificaciones
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, and creating one whose id already exists does not
            // add a second, so each notification can repeat this step; the builder below must use
            // the same id.
            String channelId = "101";
            String channelDescription = "Northwind Notifications";
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel channel = new NotificationChannel(channelId, "Notification", importance);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            // Vibration pattern in ms: no delay, buzz 1000, pause 500, buzz 1000.
            long[] v = {0, 1000, 500, 1000};
            channel.setVibrationPattern(v);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // creamos el builder específico de las notificaciones
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "101");
        notificationBuilder.setSmallIcon(notificationIcon());
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(msg);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(getResources().getColor(R.color.mat_primary));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Before API 26 this priority sets how prominent the notification is; from 26 the
        // channel's importance decides.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // enviamos la notificación
        notificationManager.notify(notificationId(), notificationBuilder.build());
    }

    private int notificationId() {
        // Uptime in ms gives each notification its own id, so new ones add to earlier ones instead
        // of replacing them, unless two arrive in the same millisecond. After about 24.8 days of
        // uptime the int cast yields negative ids.
        return (int) SystemClock.uptimeMillis();
    }

    private int notificationIcon() {
        // From API 21 the drawable icon is used; older versions show the launcher icon.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.ic_notificacion : R.mipmap.ic_launcher;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();
        String title = data.get("title");
        String msg = data.get("msg");
        // Without a "type" key the type is 0, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException; a missing title or msg is passed on as null.
        int type = data.containsKey("type") ? Integer.parseInt( data.get("type") ) : 0;
        showNotification(title, msg, type);
    }

    @Override
    public void onNewToken(String token) {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token read from FirebaseInstanceId, not the callback argument, is the one saved and
        // sent. It is saved and marked unsent before registering, so a failed send leaves the sent
        // flag false.
        AppSettings settings = AppSettings.getInstance();
        settings.setContext(this);
        settings.setPushToken(refreshedToken);
        settings.setPushTokenSent(false);
        registerToken(refreshedToken);
    }

    private void registerToken(String pushToken) {
        // Only one registration runs at a time. A call made while one is pending starts nothing;
        // its token, already saved in settings, is sent once the pending one succeeds.
        if (registrationTask == null) {
            // obtainToken may generate, and through getOrCreateToken store, the device token as a
            // side effect.
            App app = (App) getApplication();
            String appToken = app.obtainToken(this);
            String language2 = app.getLanguage2();
            registrationTask = new TokenRegistrationTask(pushToken, appToken, language2, app.getAppVersion());
            registrationTask.setListener(new TokenRegistrationTask.RegistrationListener() {
                @Override
                public void onSuccess() {
                    AppSettings settings = AppSettings.getInstance();
                    settings.setContext(getBaseContext());
                    // Cleared before the check below so that the nested registerToken call for a
                    // newer token can start a new task.
                    registrationTask = null;
                    // Only the saved token counts as sent; a newer one is sent now.
                    if (pushToken.equals(settings.getPushToken())) {
                        settings.setPushTokenSent(true);
                    } else {
                        registerToken(settings.getPushToken());
                    }
                }
                @Override
                public void onError(MainActivity.RegistrationError e) {
                    Log.d("Debug", "Error, token not saved on Civitas Backend: " + e);
                    // Clearing the field lets the next registerToken call try again; the sent flag
                    // stays false.
                    registrationTask = null;
                }
            });
            registrationTask.execute();
        }
    }

    private PendingIntent createDefaultIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        int flag = 0;
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and delivers the intent
        // to it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pushNotification", false);
        // Request code 0 keeps this PendingIntent apart from the push one, which uses 1.
        return PendingIntent.getActivity(this , 0 /* request code */,
                intent, flag);
    }

    private PendingIntent createPushIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        int flag = 0;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pushNotification", true);
        // A request code of its own, or Android hands back the default intent with its extras.
        return PendingIntent.getActivity(this , 1 /* request code */,
                intent, flag);
    }
}
