package ir.ralrinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    @Test
    public void portalAndFileLinksStayWhileOtherHostsAndApksOpenOutside() {
        MainActivity activity = MainActivityTest.launch();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://portal.example/page"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.portal.example/item"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/offline.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (String outside : new String[]{"https://other.example/", "https://notportal.example/x",
                "https://portal.example/app.apk"}) {
            assertTrue(outside, client.shouldOverrideUrlLoading(webView, outside));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
    }

    @Test
    public void pageFinishedShowsTheWebViewAfterASecond() throws InterruptedException {
        MainActivity activity = MainActivityTest.launch();
        WebView webView = activity.findViewById(R.id.activity_main_webview);

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://portal.example/");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        for (int i = 0; i < 50 && webView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void aSavedLinkIsLoadedOnceThenCleared() {
        MainActivity activity = MainActivityTest.launch();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        Utils.setSharedPreferenceValue(activity, "save_link", "https://portal.example/news/7");

        client.onPageFinished(webView, "https://portal.example/");
        assertEquals("https://portal.example/news/7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("", Utils.getSharedPreferenceValue(activity, "save_link"));

        webView.loadUrl("https://portal.example/other");
        client.onPageFinished(webView, "https://portal.example/other");
        assertEquals("https://portal.example/other", shadowOf(webView).getLastLoadedUrl());
    }
}
