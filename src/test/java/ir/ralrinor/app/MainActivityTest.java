package ir.ralrinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.activity_main_webview));
    }

    @Test
    public void launchLoadsThePortalInAPreparedWebView() {
        MainActivity activity = launch();

        ShadowWebView web = web(activity);
        assertEquals("https://portal.example/", web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.videoView).getVisibility());
        assertTrue(((WebView) activity.findViewById(R.id.activity_main_webview)).getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("app") instanceof MainActivity.WebViewJavaScriptInterface);
        assertTrue(web.getWebViewClient() instanceof MyWebViewClient);
        assertNotNull(web.getDownloadListener());
    }

    @Test
    public void launchWithAStoredTokenLoadsThePortalWithIt() {
        Utils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "token", "tok123");

        assertEquals("https://portal.example/?app_token=tok123", web(launch()).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsRetryAndRetryLoadsThePortalOnceOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = launch();
        Button retry = activity.findViewById(R.id.btnRetry);
        assertEquals("اتصال به اینترنت برقرار نیست!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("اتصال به اینترنت برقرار نیست!\nتلاش مجدد", retry.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_main_webview).getVisibility());
        assertNull(web(activity).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example/", web(activity).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, retry.getVisibility());
    }

    static void recognize(MainActivity activity, String phrase) {
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("fa-IR", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(activity.getString(R.string.speech_somethig), recognizer.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, result);
    }

    @Test
    public void voiceSearchLoadsTheRecognizedPhraseAndNothingForAnEmptyOne() {
        MainActivity activity = launch();

        recognize(activity, "");
        assertEquals("https://portal.example/", web(activity).getLastLoadedUrl());

        recognize(activity, "نان");
        assertEquals("https://portal.example/search?mv=3&voiced=1&qv=نان", web(activity).getLastLoadedUrl());
    }

    static void setFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The page asks for the location; the user answers the permission request. */
    static void requestLocation(MainActivity activity, String page, int distance, boolean allow) {
        ((MainActivity.WebViewJavaScriptInterface) web(activity).getJavascriptInterface("app")).requestLocation(page, distance);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[]{answer, answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationRequestLoadsThePageWithTheFixOnceAllowed() {
        setFix(35.7, 51.4);
        MainActivity activity = launch();

        requestLocation(activity, "https://portal.example/near", 5, true);
        assertEquals("https://portal.example/near?lat=35.7&lon=51.4&distance=5", web(activity).getLastLoadedUrl());
    }

    @Test
    public void locationRulesForDistanceAndAnExistingLatLon() {
        setFix(35.7, 51.4);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        MainActivity.WebViewJavaScriptInterface page = (MainActivity.WebViewJavaScriptInterface) web(activity).getJavascriptInterface("app");

        page.requestLocation("https://portal.example/near?lat=1&lon=2", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example/near?lat2=1&lon2=2&lat=35.7&lon=51.4&distance=2", web(activity).getLastLoadedUrl());
    }

    @Test
    public void locationDeniedOrUnknownToastsAndLoadsNothing() {
        MainActivity activity = launch();
        requestLocation(activity, "https://portal.example/near", 5, false);
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals("https://portal.example/", web(activity).getLastLoadedUrl());

        MainActivity noFix = launch();
        requestLocation(noFix, "https://portal.example/near", 5, true);
        assertEquals("Unable to get location", ShadowToast.getTextOfLatestToast());
        assertEquals("https://portal.example/", web(noFix).getLastLoadedUrl());
    }

    @Test
    public void downloadIsQueuedIntoDownloadsAndTheDownloadsViewOpens() {
        MainActivity activity = launch();

        web(activity).getDownloadListener().onDownloadStart("https://portal.example/files/report.pdf",
                "agent", "attachment; filename=report.pdf", "application/pdf", 100);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("https://portal.example/files/report.pdf", shadowOf(request).getUri().toString());
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
        assertEquals("در حال دانلود فایل ...", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backKeyGoesBackInTheWebViewElseFinishes() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        web(activity).pushEntryToHistory("https://portal.example/a");
        web(activity).pushEntryToHistory("https://portal.example/b");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.clearHistory();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
