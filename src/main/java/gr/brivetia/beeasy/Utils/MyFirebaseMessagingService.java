/*
 * Turns each incoming push message into one tap-to-open system notification. onMessageReceived
 * passes the message to sendNotification. That method reads the "call_id" data entry and picks the
 * screen to open from whether a saved access token exists. It then makes sure the notification
 * channel exists on Android 8.0 and later, and posts the notification under a fixed id.
 */
package gr.brivetia.beeasy.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.LoginActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sendNotification(remoteMessage);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        // This is the message's key/value data payload. If the "call_id" key is missing, get
        // returns null and that null is put into the intent extra as-is.
        Map<String, String> data = remoteMessage.getData();

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        PendingIntent pendingIntent;
        SharedPreferences preferences = getSharedPreferences(Utils.TAG_PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(Utils.TAG_ACCESS_TOKEN, "");
        // A missing key also yields "" through the default, so both mean no session. The tap then
        // opens login and carries the call id along. Otherwise it goes straight to the call
        // details screen. Both branches add the same came-from-notification marker.
        if(token.equals("")) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an instance of the activity already in the
            // task and delivers this intent to it through onNewIntent, instead of stacking a new
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Utils.TAG_CALL_ID, data.get("call_id"));
            intent.putExtra(Utils.TAG_CAME_FROM_NOTIFICATION, "yes");
            // Both branches use request code 0 with FLAG_UPDATE_CURRENT. If the system already
            // holds a pending intent for the same activity, its extras are replaced, so the most
            // recent call_id is the one delivered on tap.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            Intent intent = new Intent(getApplicationContext(), PhonecallDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Utils.TAG_CALL_ID, data.get("call_id"));
            intent.putExtra(Utils.TAG_CAME_FROM_NOTIFICATION, "yes");
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not reset settings the user has changed, so this runs on every message.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel notificationChannel = new NotificationChannel("101", "Notification", NotificationManager.IMPORTANCE_MAX);

            notificationChannel.setDescription("Game Notifications");
            notificationChannel.enableLights(true);
            // The pattern waits 0 ms, vibrates for 1000 ms, then has 0 ms off and 0 ms on. The
            // result is a single one-second buzz.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 0, 0});
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The channel id "101" must match the channel created above. Below API 26 the builder
        // ignores the id, and the priority and sound set here are used instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "101")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle("Beeasy")
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentText("Νέα Κλήση")
                .setContentIntent(pendingIntent)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);

        // Because the id is always 1, each new message replaces the previous notification rather
        // than adding another one.
        notificationManager.notify(1, notificationBuilder.build());
    }

}
