/*
 * Robolectric tests that launch MainActivity and check its behaviour through the shadow WebView
 * and shadowed system services. They check which URL was loaded, which preferences are stored, and
 * which toasts, intents and notifications result. Each test gets a fresh local NotifyServer, and
 * the gcm.server.url property points ServerUtilities at it, so token registrations can be
 * asserted. The helpers start, idle and await are shared with AppHost, and start must run before
 * anything reads activity, webView or web.
 */
package ir.ralrinor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import example.notify.NotifyServer;

import ir.ralrinor.app.fcm.MyFirebaseInstanceIDService;
import ir.ralrinor.app.fcm.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Launch must load exactly this URL, so the assertions append paths and queries right after
     * its trailing slash.
     */
    static final String PORTAL = "https://portal.example/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * activity, webView and web are null until start() runs, and each start() replaces them with a
     * new activity.
     */
    MainActivity activity;
    WebView webView;
    ShadowWebView web;
    NotifyServer server;

    @Before
    public void startNotifyServer() throws Exception {
        // Port 0 lets the OS pick a free port, and url() then reads back the port actually bound.
        server = new NotifyServer(0);
        // The property is JVM-wide, so each @Before overwrites what the previous test, or
        // refreshedTokenIsStoredAndRegistered, left there.
        System.setProperty("gcm.server.url", server.url());
    }

    @After
    public void stopNotifyServer() {
        server.stop();
    }

    /** Starts MainActivity as the launcher does. */
    void start() {
        // The intent comes from the package manager, so the activity starts with the launcher's
        // action and category.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so launch-time loading has
        // already happened on return.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        webView = activity.findViewById(R.id.activity_main_webview);
        web = shadowOf(webView);
    }

    static void idle() {
        // Runs the tasks due on the paused main looper; callbacks that the app posts there do not
        // run until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, so about 10 s in all. It returns silently on
        // timeout, so callers assert afterwards, and it idles each pass so main-thread callbacks
        // from background work can run.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    String loaded() {
        return web.getLastLoadedUrl();
    }

    String pref(String name) {
        return Utils.getSharedPreferenceValue(app, name);
    }

    void allow(String permission) {
        // Makes checkSelfPermission report granted for this permission in the app's context.
        shadowOf(app).grantPermissions(permission);
    }

    @Test
    public void launchLoadsThePortalWithAnyStoredToken() {
        start();
        assertEquals(PORTAL, loaded());
        Utils.setSharedPreferenceValue(app, "token", "t1");
        // A second launch after storing "t1" shows that the stored token is read on each start and
        // appended as app_token.
        start();
        assertEquals(PORTAL + "?app_token=t1", loaded());
    }

    @Test
    public void offlineShowsRetryThatLoadsThePortalOnceOnline() {
        var connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        var online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline; online is kept to restore at
        // the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        View retry = activity.findViewById(R.id.btnRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("اتصال به اینترنت برقرار نیست!", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(PORTAL, loaded());
    }

    void recognize(String phrase) {
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        // The voice button starts the recognizer for a result, and the test answers that exact
        // intent.
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, result);
    }

    @Test
    public void voiceSearchLoadsTheRecognizedPhraseButNotAnEmptyOne() {
        start();
        // An empty recognition result leaves the portal as the last loaded page.
        recognize("");
        assertEquals(PORTAL, loaded());
        recognize("نان");
        // The phrase is percent-encoded as UTF-8, two bytes per letter here, so its three letters
        // give six %XX groups.
        assertEquals(PORTAL + "search?mv=3&voiced=1&qv=%D9%86%D8%A7%D9%86", loaded());
    }

    void pageAsksForLocation(int answer) {
        ((MainActivity.WebViewJavaScriptInterface) web.getJavascriptInterface("app"))
                .requestLocation(PORTAL + "near?lat=1&lon=2", 0);
        // The last permission request is captured so the answer can be fed back with its request
        // code.
        var asked = shadowOf(activity).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted before the callback only for the granted case, so the
            // app's own recheck then passes.
            allow(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Every requested permission gets the same answer.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
        // Lets the location task's callback run on the main looper.
        idle();
    }

    @Test
    public void locationIsAskedForThenLoadsThePageWithTheFixOrToastsWhenDenied() {
        start();
        pageAsksForLocation(PackageManager.PERMISSION_DENIED);
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(PORTAL, loaded());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        // The stubbed fused client returns the LocationManager's last GPS fix, so this decides the
        // coordinates the app receives.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(fix.getProvider(), fix);
        start();
        pageAsksForLocation(PackageManager.PERMISSION_GRANTED);
        String near = loaded();
        // Trace: the page's own lat=1 and lon=2 are moved to lat2 and lon2, then the fix is
        // appended as lat=35.7 and lon=51.4 along with distance=2.
        assertEquals(PORTAL + "near?lat2=1&lon2=2&lat=35.7&lon=51.4&distance=2", near);
        ((MainActivity.WebViewJavaScriptInterface) web.getJavascriptInterface("app")).requestLocation("https://evil.example/", 0);
        idle();
        // A location request naming a page off the portal loads nothing, so the last URL is
        // unchanged.
        assertEquals(near, loaded());
    }

    @Test
    public void downloadIsQueuedIntoDownloadsAndTheDownloadsViewOpens() {
        start();
        web.getDownloadListener().onDownloadStart("blob:" + PORTAL + "b", null, null, "image/png", 1);
        web.getDownloadListener().onDownloadStart(PORTAL + "a.pdf", null, null, "application/pdf", 1);
        var downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // getRequest(0) is the PDF, so the earlier blob: download queued nothing. The PDF is saved
        // under Download, named after the URL's last segment.
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().toString().endsWith("Download/a.pdf"));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backKeyGoesBackInTheWebViewElseFinishes() {
        start();
        web.pushEntryToHistory(PORTAL + "a");
        // Two history entries make canGoBack true for the first back press.
        web.pushEntryToHistory(PORTAL + "b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With history cleared, the same back key has no page to return to and finishes the
        // activity.
        webView.clearHistory();
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portalAndFileLinksStayWhileOtherHostsAndApksOpenOutside() {
        start();
        var client = web.getWebViewClient();
        // false means the WebView keeps the URL, which holds for a subdomain of the portal and for
        // file URLs.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.portal.example/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/a.html"));
        // notportal.example ends in portal.example but is another host, so it opens outside.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://notportal.example/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL + "app.apk"));
        // Each getNextStartedActivity call removes the intent it returns, so these two lines check
        // two different started intents, one carrying the apk URL.
        assertEquals(PORTAL + "app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
    }

    @Test
    public void pageFinishedLoadsASavedLinkOnceElseShowsTheWebView() throws InterruptedException {
        start();
        Utils.setSharedPreferenceValue(app, "save_link", PORTAL + "n");
        web.getWebViewClient().onPageFinished(webView, PORTAL);
        assertEquals(PORTAL + "n", loaded());
        // The saved link is cleared to "" once loaded, so a later page finish does not load it
        // again.
        assertEquals("", pref("save_link"));

        web.getWebViewClient().onPageFinished(webView, PORTAL + "n");
        // Showing the WebView may be posted for later, so the test polls instead of asserting at
        // once.
        await(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    void awaitTokenRegisteredAndLoaded() throws InterruptedException {
        // Waits until the server holds a token and the loaded URL ends with it.
        await(() -> !server.tokens.isEmpty() && loaded().endsWith(server.tokens.get(0)));
        // Exactly one registration was received, and it equals the stored token.
        assertEquals(Arrays.asList(pref("token")), server.tokens);
        assertEquals(PORTAL + "?app_token=" + server.tokens.get(0), loaded());
    }

    @Test
    public void notificationDialogOpensSettingsAndComingBackRegistersTheToken() throws Exception {
        start();
        // Without POST_NOTIFICATIONS granted, launch leaves this static dialog open.
        Utils.notificationDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // Returning from the settings screen is what triggers fetching and registering the token.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        awaitTokenRegisteredAndLoaded();
    }

    @Test
    public void grantedNotificationsFetchStoreAndRegisterTheToken() throws Exception {
        allow(Manifest.permission.POST_NOTIFICATIONS);
        start();
        awaitTokenRegisteredAndLoaded();
    }

    @Test
    public void refreshedTokenIsStoredAndRegistered() {
        var service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        // onNewToken stores and registers the token before it returns, since the asserts follow
        // with no wait.
        service.onNewToken("t2");
        assertEquals("t2", pref("token"));
        assertEquals(Arrays.asList("t2"), server.tokens);
        // Removing "gcm" turns the path into /NotifyApi/_registry, which has no handler and gets a
        // 404, so registration fails and the stored token is cleared to "".
        System.setProperty("gcm.server.url", server.url().replace("gcm", ""));
        service.onNewToken("t3");
        assertEquals("", pref("token"));
        allow(Manifest.permission.POST_NOTIFICATIONS);
        start();
        idle();
        // A granted launch against the same failing URL still leaves the token empty.
        assertEquals("", pref("token"));
    }

    List<Notification> push(RemoteMessage.Notification notification, String... data) {
        HashMap<String, String> map = new HashMap<>();
        // data holds key/value pairs in turn, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(map, notification));
        // Advances the main looper clock by one second so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Returns every notification posted so far in the test, earlier ones included.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dataPushPostsWhenAllowedAndVisibleAndOpensItsLinkOrTheApp() {
        // Without the notification permission, a data push posts nothing.
        assertTrue(push(null, "title", "Sale", "message", "m").isEmpty());
        allow(Manifest.permission.POST_NOTIFICATIONS);
        // notVisible suppresses the notification but still stores save_link for later.
        assertTrue(push(null, "title", "Sale", "notVisible", "1", "save_link", PORTAL + "h").isEmpty());
        assertEquals(PORTAL + "h", pref("save_link"));

        Notification sale = push(null, "title", "Sale", "message", "Half", "link", PORTAL + "s").get(0);
        assertEquals(R.layout.custom_notification, sale.bigContentView.getLayoutId());
        assertEquals(PORTAL + "s", shadowOf(sale.contentIntent).getSavedIntent().getDataString());

        List<Notification> posted = push(null, "title", "Hello", "message", "News");
        // No list order is assumed: the new notification is whichever entry is not sale.
        Intent front = shadowOf(posted.get(posted.get(0) == sale ? 1 : 0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
    }

    @Test
    public void notificationOnlyPushShowsTitleAndBody() {
        Notification shown = push(new RemoteMessage.Notification("Welcome", "Offers")).get(0);
        assertEquals("Welcome", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Offers", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("x", pref("HAS_HOTIFY"));

        // These calls exercise both showNotification overloads; ids 2 and 4 are checked for the
        // title in the notificationMessage extra.
        Utils.showNotification("A", "", 1, null, null, null, app, null, "m", false, null);
        Utils.showNotification("B", "", 2, null, null, null, app, null, "m", false, null);
        Utils.showNotification("C", "", "aW1n", 3, "", "", "", "", app, null, "m");
        Utils.showNotification("D", "", null, 4, null, null, null, "", app, null, "m");
        var posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("B", shadowOf(posted.getNotification(2).contentIntent).getSavedIntent().getStringExtra("notificationMessage"));
        assertEquals("D", shadowOf(posted.getNotification(4).contentIntent).getSavedIntent().getStringExtra("notificationMessage"));
    }
}
