package ir.ralrinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
