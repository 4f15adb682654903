/*
 * Static helpers for a push-notification client: two showNotification paths turn message fields
 * into a posted system notification, one carrying a ready Bitmap and one an image string. Each
 * picks a tap intent, builds the notification through the matching initNotific, adds a custom
 * expanded layout, creates the channel on Android O and later, and posts under the caller's id.
 * The other helpers read JSON fields with fallbacks and read or write the private "MyPrefs"
 * preferences file. fillNotifyToken fetches the Firebase token, registers it with the server and
 * caches it in those preferences. The permission helpers send the user to the app's notification
 * settings, and the dialog they show is kept in notificationDialog.
 */
package ir.ralrinor.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.ralrinor.app.fcm.ServerUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String _URL = "https://notify.example/";
    public static final String _HOST_URL = "notify.example";
    /**
     * Preference key for the cached Firebase token; fillNotifyToken reads it to decide whether to
     * fetch and writes it only after the server registration succeeds.
     */
    public static final String TOKEN = "token";
    public static final String ID = "id";
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String SAVE_LINK = "save_link";
    public static final String HAS_HOTIFY = "HAS_HOTIFY";
    public static final int REQUEST_CODE_SPEECH_INPUT = 20281;

    public final static String GCM_SERVER_URL = "https://notify.example/NotifyApi/gcm_registry";
    public final static String GCM_SERVER_UNREGISTER_URL = "https://notify.example/NotifyApi/gcm_un_register";
    /**
     * Action of the broadcast sent by displayMessage, with the text under GCM_EXTRA_MESSAGE; only
     * receivers registered for this exact action get it.
     */
    public static final String GCM_DISPLAY_MESSAGE_ACTION = "ir.ralrinor.app.DISPLAY_MESSAGE";
    public static final String GCM_EXTRA_MESSAGE = "message";
    /**
     * Shared across calls: askNotificationPermissionLauncher stores the dialog it shows here, and
     * either button sets it back to null. When the cancelable dialog is closed by back or an
     * outside touch, no listener runs, so the reference stays set.
     */
    public static AlertDialog notificationDialog;

    /**
     * Tap target: a non-empty link opens that link with ACTION_VIEW, and otherwise the app's
     * launch intent is used. The title is added as the "notificationMessage" extra only when
     * bitmap is null, isExit is not "1", and base64NotifyImage and imageUrl are not both non-null.
     * Example: link "", bitmap null, isExit "0", imageUrl null gives the launch intent carrying
     * the title.
     */
    public static void showNotification(String notifyTitle, String link, int id, String base64NotifyImage, String imageUrl, String isExit, Context context, Activity act, String message, boolean isNoShare, Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Context applicationContext = context.getApplicationContext();

        Intent intent;
        // An empty link is treated like null, so "" falls through to the launch-intent branches.
        if (link != null && link.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        } else {
            if (bitmap != null || (isExit != null && isExit.equals("1"))) {
                intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            } else {
                if (base64NotifyImage != null && imageUrl != null) {
                    intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
                } else {
                    intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
                    intent.putExtra("notificationMessage", notifyTitle);
                }
            }
        }
        // The notification id is the request code, and FLAG_UPDATE_CURRENT gives a reposted id its
        // new extras. FLAG_IMMUTABLE keeps the system from filling in the intent later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // When isNoShare is true the content intent is dropped, so tapping the notification opens
        // nothing and only dismisses it.
        if(isNoShare) pendingIntent =  null;

        // The bits below are OR-ed into the built notification's defaults and flags. They add to
        // what the builder already set and do not replace it.
        Notification notification = initNotific(pendingIntent, notifyTitle, message, context, bitmap);
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= 8;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= 0x8000010;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The channel id is the package name with its dots removed, so "ir.ralrinor.app" becomes
        // "irralrinorapp". initNotific passes the same id to its O+ builders, and the two must
        // stay equal or the posted notification has no matching channel. Creating a channel that
        // already exists does not reset the settings the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName().replace(".", ""), applicationContext != null ? applicationContext.getString(R.string.app_name) : "", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting again with an id that is already showing replaces that notification. The same id
        // is also the PendingIntent request code, which ties the tap extras to that notification.
        notificationManager.notify(id, notification);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    private static Notification initNotific(PendingIntent pIntent, CharSequence notifyTitle, CharSequence notifyMessage, Context context, Bitmap bitmap) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);

        Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder bildNotify = new Notification.Builder(context, context.getPackageName().replace(".", ""));
                // Newlines become spaces in the collapsed title and text. For title "A\nB" and
                // message "x\ny" the collapsed row shows "A B" and "x y".
                notification = bildNotify.setContentTitle(notifyTitle.toString().replace("\n", " ")).setContentText(notifyMessage.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96).setSound(notification_sound)
                        .setLargeIcon(bitmap)
                        .setAutoCancel(true).setContentIntent(pIntent)
                        .setOnlyAlertOnce(true).build();
            } else {
                notification = builder.setContentTitle(notifyTitle.toString().replace("\n", " ")).setContentText(notifyMessage.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96).setSound(notification_sound)
                        .setLargeIcon(bitmap)
                        .setAutoCancel(true).setContentIntent(pIntent)
                        .setOnlyAlertOnce(true).build();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder oreoNotificationBuilder = new Notification.Builder(context, context.getPackageName().replace(".", ""));
                notification = oreoNotificationBuilder.setContentTitle(notifyTitle.toString().replace("\n", " ")).setContentText(notifyMessage.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96).setSound(notification_sound)
                        .setAutoCancel(true).setContentIntent(pIntent)
                        .setOnlyAlertOnce(true).build();
            } else {
                notification = builder.setContentTitle(notifyTitle.toString().replace("\n", " ")).setContentText(notifyMessage.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96).setSound(notification_sound)
                        .setAutoCancel(true).setContentIntent(pIntent)
                        .setOnlyAlertOnce(true).build();
            }
        }

        // The expanded view shows the flattened title, a newline, then the message with its
        // newlines kept. With the example above it reads "A B", then "x", then "y".
        RemoteViews notifyView = new RemoteViews(context.getPackageName(),
                R.layout.notify_msg);
        if (bitmap != null) {
            notifyView.setImageViewBitmap(R.id.ivNotifyMessage, bitmap);
        }
        notifyView.setTextViewText(R.id.tvNotifyTitle, notifyTitle.toString().replace("\n", " ") + "\n" + notifyMessage);
        // bigContentView is assigned after build(), so it replaces any expanded layout the builder
        // produced. The image is set on it only when a bitmap was given.
        notification.bigContentView = notifyView;

        return notification;
    }

    /**
     * Same as the full overload with isNoShare set to false, so a tap opens the chosen intent.
     */
    public static void showNotification(String notifyTitle, String link, String base64NotifyImage, int id, String imageUrl, String isShare, String isExit, String message, Context context, Activity act, String content) {
        showNotification(notifyTitle, link, base64NotifyImage, id, imageUrl, isShare, isExit, message, context, act, content, false);
    }

    /**
     * Image-string variant. A non-empty link opens with ACTION_VIEW. Otherwise a non-empty
     * base64NotifyImage or isExit "1" gives the bare launch intent, as does a case where imageUrl
     * and isShare are both non-null. Every other case gets the launch intent plus
     * "notificationMessage" (the title) and "base64NotifyImage" extras; on that path the image
     * string is null or empty. The body text shown comes from content; the message argument is not
     * passed to the builder.
     */
    public static void showNotification(String notifyTitle, String link, String base64NotifyImage, int id, String imageUrl, String isShare, String isExit, String message, Context context, Activity act, String content, boolean isNoShare) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Context applicationContext = context.getApplicationContext();

        Intent intent;
        if (link != null && link.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        } else {
            if ((base64NotifyImage != null && base64NotifyImage.length() > 0) || (isExit != null && isExit.equals("1"))) {
                intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            } else {
                if (imageUrl != null && isShare != null) {
                    intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
                } else {
                    intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
                    intent.putExtra("notificationMessage", notifyTitle);
                    intent.putExtra("base64NotifyImage", base64NotifyImage);
                }
            }
        }
        // Same flags as the bitmap path: the id doubles as the request code, and
        // FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(isNoShare) pendingIntent = null;

        Notification notification = initNotific(base64NotifyImage, pendingIntent, notifyTitle, content, context, isNoShare);
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= 8;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= 0x8000010;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is taken from act here, not from the application context, so a null
            // act creates the channel with an empty name.
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName().replace(".", ""), act != null ? act.getString(R.string.app_name) : "", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(id, notification);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    private static Notification initNotific(String base64NotifyImage, PendingIntent pIntent, CharSequence notifyTitle, CharSequence notifyMessage, Context context, boolean isNoShare) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);

        Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification;
        if (base64NotifyImage == null || base64NotifyImage.length() <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder bildNotify = new Notification.Builder(context, context.getPackageName().replace(".", ""));
                notification = bildNotify.setContentTitle(notifyTitle.toString().replace("\n", " ")).setContentText(notifyMessage.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96).setSound(notification_sound)
                        .setContentIntent(pIntent)
                        .setOnlyAlertOnce(true).build();
            } else {
                notification = builder.setContentTitle(notifyTitle.toString().replace("\n", " ")).setContentText(notifyMessage.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96).setSound(notification_sound)
                        .setContentIntent(pIntent)
                        .setOnlyAlertOnce(true).build();
            }
        } else {
            notification = initNotific(pIntent, notifyTitle, notifyMessage, context, null);
        }

        // This second expanded view replaces the one the delegated builder attached. It sets only
        // the text, so no image appears in it.
        RemoteViews notifyView = new RemoteViews(context.getPackageName(),
                R.layout.notify_msg);
        notifyView.setTextViewText(R.id.tvNotifyTitle, notifyTitle.toString().replace("\n", " ") + "\n" + notifyMessage);
        notification.bigContentView = notifyView;
        // The default notification sound is also written straight onto the sound field after
        // build.
        notification.sound = notification_sound;

        return notification;
    }

    public static String getAttribute(JSONObject jsonObject, String fieldName) {
        // Falls back to an empty string, but only when jsonObject is null.
        return getAttribute(jsonObject, fieldName, "");
    }

    /**
     * defaultValue is returned only for a null object. For a non-null object, optString returns an
     * empty string when the field is missing, so {} with "x" and default "d" yields "", not "d".
     */
    public static String getAttribute(JSONObject jsonObject, String fieldName, String defaultValue) {
        if (jsonObject != null)
            return jsonObject.optString(fieldName);
        return defaultValue;
    }

    /**
     * Any JSONException, from a missing field or a value that cannot be read as a boolean, becomes
     * false. org.json also accepts the strings "true" and "false" here.
     */
    public static boolean getAttributeBool(JSONObject jsonObject, String fieldName) {
        try {
            return jsonObject.getBoolean(fieldName);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The two fallbacks tell the cases apart: 0 means the object was null, and -1 means the field
     * was missing or not numeric. getInt coerces numbers and numeric strings, so {"id":"7"} gives
     * 7 and 7.9 gives 7.
     */
    public static int getAttributeInt(JSONObject jsonObject, String fieldName) {
        if (jsonObject == null) {
            return 0;
        }
        try {
            return jsonObject.getInt(fieldName);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * All the preference helpers share the private "MyPrefs" file. A null context gives the type's
     * empty value ("", 0 or 0L) and a missing key gives the same. A key must be read with the type
     * it was written with; reading a string key as an int, for example, throws ClassCastException.
     */
    public static String getSharedPreferenceValue(Context applicationContext, String pref_name) {
        if (applicationContext == null) {
            return "";
        }
        SharedPreferences shared = applicationContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        return (shared.getString(pref_name, ""));
    }

    public static void setSharedPreferenceValue(Context applicationContext, String pref_name, String pref_value) {
        if (applicationContext == null) {
            return;
        }
        SharedPreferences shared = applicationContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(pref_name, pref_value);
        // commit() writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        editor.commit();
    }

    public static int getIntegerSharedPreferenceValue(Context applicationContext, String pref_name) {
        if (applicationContext == null) {
            return 0;
        }
        SharedPreferences shared = applicationContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        return (shared.getInt(pref_name, 0));
    }

    public static void setIntegerSharedPreferenceValue(Context applicationContext, String pref_name, int pref_value) {
        if (applicationContext == null) {
            return;
        }
        SharedPreferences shared = applicationContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(pref_name, pref_value);
        editor.commit();
    }

    public static void setLongSharedPreferenceValue(Context applicationContext, String pref_name, long pref_value) {
        if (applicationContext == null) {
            return;
        }
        SharedPreferences shared = applicationContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(pref_name, pref_value);
        editor.commit();
    }

    public static long getLongSharedPreferenceValue(Context applicationContext, String pref_name) {
        if (applicationContext == null) {
            return 0;
        }
        SharedPreferences shared = applicationContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        return (shared.getLong(pref_name, 0));
    }

    /**
     * The manufacturer is prefixed unless the model already starts with it, and the check is
     * case-sensitive. Manufacturer "Foo" with model "Foo X1" gives "Foo X1", and "foo" with "X1"
     * gives "Foo X1". However, "foo" with "Foo X1" gives "Foo Foo X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is left as is. Null or empty input
     * returns "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /*****************************
     * NOTIFY
     *****************************************/

    public static void displayMessage(Context context, String message) {
        // notifies user
        Intent intent = new Intent(GCM_DISPLAY_MESSAGE_ACTION);
        intent.putExtra(GCM_EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    public static Object getCurrentShamsiFullDate() {
        return null;
    }

    public static void fillNotifyToken(Activity act) {
        fillNotifyToken(act, false);
    }

    /**
     * A fetch starts only when no token is cached or force is true. A failed fetch is logged and
     * leaves the cache unchanged. A successful one registers the token on a new thread, off the
     * completion callback's thread, and caches it only when ServerUtilities.register returns true.
     * A rejected or throwing registration therefore leaves the old value, so an empty cache is
     * retried on the next call.
     */
    public static void fillNotifyToken(Activity act, boolean force) {
        String lastToken = getSharedPreferenceValue(act, Utils.TOKEN);
        log("Get Token ...");
        if (lastToken == null || lastToken.isEmpty() || force) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                log("Fetching FCM registration token failed:" + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            log("Successful New TOKEN...");
                            new Thread(() -> {
                                try {
                                    if (ServerUtilities.register(act, token)) {
                                        setSharedPreferenceValue(act, Utils.TOKEN, token);
                                    }
                                } catch (Exception ett) {
                                    ett.printStackTrace();
                                }
                            }).start();

                        }
                    });
        }
    }

    /**
     * Writes to standard output with a fixed prefix rather than to the Android log.
     */
    private static void log(String msg) {
        System.out.println("xxxx :" + msg);
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static boolean askNotificationPermission(Activity act) {
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (act.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            log("11111111111111111111111111111111.");
            act.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, 1));
            return false;
        } else {
            act.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, 1));
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void askNotificationPermissionLauncher(Activity act, ActivityResultLauncher<Intent> launcher) {
        if (act.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("دسترسی نوتیفیکیشن")
                    .setMessage("برای استفاده از نرم افزار دسترسی نوتیفیکیشن الزامی است")
                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName())
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, 1);
                            // launch() goes through the ActivityResultLauncher, so the caller must
                            // have registered it before the activity was started.
                            launcher.launch(intent);

                            dialogInterface.dismiss();
                            notificationDialog = null;
                        }
                    }).setNegativeButton("باشه بعدا", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            notificationDialog = null;
                        }
                    }).setCancelable(true);
            notificationDialog = builder.create();
            notificationDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("دسترسی نوتیفیکیشن")
                    .setMessage("برای استفاده از نرم افزار دسترسی نوتیفیکیشن الزامی است")
                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName())
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, 1);
                            launcher.launch(intent);
                            dialogInterface.dismiss();
                            notificationDialog = null;
                        }
                    }).setNegativeButton("باشه بعدا", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            notificationDialog = null;
                        }
                    });
            notificationDialog = builder.create();
            notificationDialog.show();
        }
    }

    public static String getdeviceId(Context context) {
        return "";
    }
}
