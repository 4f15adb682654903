package ir.ralrinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import example.notify.NotifyServer;

import ir.ralrinor.app.fcm.MyFirebaseInstanceIDService;
import ir.ralrinor.app.fcm.MyFirebaseMessagingService;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private NotifyServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startNotifyServer() throws Exception {
        server = new NotifyServer(0);
        System.setProperty("gcm.server.url", server.url());
    }

    @After
    public void stopNotifyServer() {
        System.clearProperty("gcm.server.url");
        server.stop();
    }

    /** Lets the token's registration and MainActivity's poll run until the portal is loaded with the token. */
    private String awaitRegisteredTokenInPortal(MainActivity activity) throws InterruptedException {
        String expected = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            String token = Utils.getSharedPreferenceValue(app, "token");
            expected = "https://portal.example/?app_token=" + token;
            if (server.tokens.contains(token) && expected.equals(MainActivityTest.web(activity).getLastLoadedUrl())) {
                return token;
            }
        }
        throw new AssertionError("not loaded: " + expected + " ; server has " + server.tokens);
    }

    @Test
    public void notificationDialogLeadsToSettingsAndBackRegistersTheToken() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        AlertDialog dialog = Utils.notificationDialog;
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        String token = awaitRegisteredTokenInPortal(activity);
        assertEquals(Collections.singletonList(token), server.tokens);
    }

    @Test
    public void dialogNegativeButtonOnlyClosesIt() {
        MainActivity activity = MainActivityTest.launch();
        AlertDialog dialog = Utils.notificationDialog;

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(Utils.notificationDialog);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("", Utils.getSharedPreferenceValue(app, "token"));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void grantedNotificationsFetchStoreAndRegisterTheToken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = MainActivityTest.launch();
        assertNull(Utils.notificationDialog);

        String token = awaitRegisteredTokenInPortal(activity);
        assertFalse(token.isEmpty());
    }

    @Test
    public void aStoredTokenIsFetchedAgainOnlyWhenForced() throws InterruptedException {
        Utils.setSharedPreferenceValue(app, "token", "old");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = MainActivityTest.launch();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", Utils.getSharedPreferenceValue(app, "token"));
        assertTrue(server.tokens.isEmpty());

        Utils.fillNotifyToken(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        String token = Utils.getSharedPreferenceValue(app, "token");
        assertFalse(token.equals("old"));
        for (int i = 0; i < 50 && server.tokens.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList(token), server.tokens);
    }

    @Test
    public void refreshedTokenIsStoredAndRegistered() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("fresh-token");

        assertEquals("fresh-token", Utils.getSharedPreferenceValue(app, "token"));
        assertEquals(Collections.singletonList("fresh-token"), server.tokens);
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private List<Notification> deliver(Map<String, String> data, RemoteMessage.Notification notification) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, notification));
        // another moment for the next message
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String bigViewText(Notification notification, int id) {
        return ((TextView) notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void dataPushPostsANotificationThatOpensItsLinkOrTheApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        List<Notification> posted = deliver(data("title", "Sale", "message", "Half price", "link", "https://portal.example/sale",
                "save_link", "https://portal.example/sale"), null);
        assertEquals(1, posted.size());
        Notification withLink = posted.get(0);
        assertEquals("Sale", withLink.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", withLink.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.layout.custom_notification, withLink.bigContentView.getLayoutId());
        assertEquals("Sale", bigViewText(withLink, R.id.notification_title));
        assertEquals("Half price", bigViewText(withLink, R.id.notification_description));
        Intent open = shadowOf(withLink.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://portal.example/sale", open.getDataString());
        assertEquals("x", Utils.getSharedPreferenceValue(app, "HAS_HOTIFY"));
        assertEquals("https://portal.example/sale", Utils.getSharedPreferenceValue(app, "save_link"));

        posted = deliver(data("title", "Hello", "message", "News"), null);
        assertEquals(2, posted.size());
        Intent front = shadowOf(posted.get(posted.get(0) == withLink ? 1 : 0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, front.getFlags());
    }

    @Test
    public void hiddenOrUnpermittedDataPushPostsNothingButKeepsItsLink() {
        assertTrue(deliver(data("title", "Sale", "message", "m"), null).isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(deliver(data("title", "Sale", "notVisible", "1", "save_link", "https://portal.example/hidden"), null).isEmpty());
        assertEquals("https://portal.example/hidden", Utils.getSharedPreferenceValue(app, "save_link"));
        assertEquals("x", Utils.getSharedPreferenceValue(app, "HAS_HOTIFY"));
    }

    @Test
    public void notificationOnlyPushShowsTitleAndBody() {
        List<Notification> posted = deliver(null, new RemoteMessage.Notification("Welcome", "New offers today"));

        assertEquals(1, posted.size());
        assertEquals("Welcome", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New offers today", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("x", Utils.getSharedPreferenceValue(app, "HAS_HOTIFY"));
    }
}
