/*
 * Turns incoming push messages into notifications. Data payloads go to sendNotify, which writes
 * HAS_HOTIFY and any save_link to shared preferences and sets _CheckStartMessage. It then builds a
 * notification with a custom expanded layout that opens the payload link or MainActivity. Messages
 * without data are read as notification payloads and shown through Utils.showNotification.
 * sendNotify2 repeats the preference and visibility handling but hands display to
 * Utils.showNotification.
 */
package ir.ralrinor.app.fcm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.ralrinor.app.MainActivity;
import ir.ralrinor.app.R;
import ir.ralrinor.app.Utils;

import java.util.Map;

@SuppressLint("MissingPermission")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Public and static, so it is shared process-wide; each data message sets it to true before
     * the notVisible check, so hidden messages set it as well.
     */
    public static boolean _CheckStartMessage = true;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        System.out.println("xxxx :bbbbb");

        // Data takes precedence, so a message carrying both data and a notification is handled
        // only by sendNotify.
        if (!remoteMessage.getData().isEmpty()) {
            System.out.println("xxxx :cccccc");

            Map<String, String> map = remoteMessage.getData();
            System.out.println("xxxx :" + map.toString());
            sendNotify(map);
        } else {
            System.out.println("xxxx :33333333");
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String body = notification.getBody();

            Utils.showNotification(notification.getTitle(), "", "", 0, "", "", "", "",
                    this, null, body);
            System.out.println("xxxx :44444444" + notification.getTitle());

            // Written here and in sendNotify, so either payload kind sets the flag.
            Utils.setSharedPreferenceValue(this, "HAS_HOTIFY", "x");
        }
    }

    @SuppressLint({"LaunchActivityFromNotification", "UnspecifiedImmutableFlag"})
    private void sendNotify(Map<String, String> data) {
        // Written before the notVisible check, so a hidden message still updates preferences.
        Utils.setSharedPreferenceValue(this, "HAS_HOTIFY", "x");

        if (data.get("save_link") != null)
            Utils.setSharedPreferenceValue(this, "save_link", data.get("save_link"));
        _CheckStartMessage = true;

        String notVisible = data.get("notVisible");
        // Only the exact string "1" suppresses display; any other value, or no key, shows the
        // notification.
        if (notVisible != null) {
            if (notVisible.compareTo("1") == 0)
                return;
        }

        // Missing fields become empty strings, so the builder and RemoteViews get no null text.
        String message = data.get("message");
        if (message == null)
            message = "";

        String title = data.get("title");
        if (title == null)
            title = "";

        String CHANNEL_ID = "https://notify.example/";

        // Channels exist only from Android O; creating the same id again on each message does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Buy",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_96)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setAutoCancel(true);

        // The custom layout replaces only the expanded view; the collapsed view keeps the standard
        // title and text.
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.custom_notification);
        remoteViews.setTextViewText(R.id.notification_title, title);
        remoteViews.setTextViewText(R.id.notification_description, message);
        mBuilder.setCustomBigContentView(remoteViews);

        Intent notificationIntent;
        // A non-empty link opens in whatever app handles ACTION_VIEW for that URI; otherwise
        // MainActivity is brought forward, and CLEAR_TOP with SINGLE_TOP reuses a running
        // instance.
        if (data.containsKey("link") && !TextUtils.isEmpty(data.get("link"))) {
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    data.get("link")));
        } else {
            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // The time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier one's intent; two calls in the same
        // millisecond would share it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);

        // Without the notification permission on Android 13+ nothing is shown
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The time-based id makes each message a new notification instead of replacing the last.
        notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    /**
     * Shares sendNotify's preference writes and notVisible rule, then passes title, link, id and
     * message to Utils.showNotification.
     */
    private void sendNotify2(Map<String, String> data) {
        Utils.setSharedPreferenceValue(this, "HAS_HOTIFY", "x");

        if (data.get("save_link") != null)
            Utils.setSharedPreferenceValue(this, "save_link", data.get("save_link"));
        _CheckStartMessage = true;

        String notVisible = data.get("notVisible");
        if (notVisible != null) {
            if (notVisible.compareTo("1") == 0)
                return;
        }

        String message = data.get("message");
        if (message == null)
            message = "";

        String title = data.get("title");
        if (title == null)
            title = "";

        String link = data.get("link");
        if (link == null)
            link = "";

        // The truncated time is the default; a payload id replaces it, and Integer.parseInt throws
        // NumberFormatException for a value such as "12a".
        int id = (int) System.currentTimeMillis();
        if (data.get("id") != null) {
            id = Integer.parseInt(data.get("id"));
        }

        Utils.showNotification(title, link, id,
                "", "", "", this, null, message,
                false, null);
    }
}
