/*
 * Keeps navigation to portal.example, its subdomains and file: URLs inside the WebView, and sends
 * other links and every .apk link to an external app. After each page load it records the URL in
 * LAST_URL. It then either loads a pending save_link from shared preferences once, or reveals the
 * WebView after a one-second delay.
 */
package ir.ralrinor.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

class MyWebViewClient extends WebViewClient {
    public static String LAST_URL;
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        // Open APKs and foreign hosts outside the app
        if (url.endsWith(".apk") ||
                !(url.startsWith("file:") || ((uri.getHost() != null)
                        && (uri.getHost().equals("portal.example") || uri.getHost().endsWith(".portal.example")))
                )
        ) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(myIntent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        String save_link = Utils.getSharedPreferenceValue(view.getContext(),"save_link");

        System.out.println("last url:" +url);
        MyWebViewClient.LAST_URL = url;
        if (save_link!=null && save_link.length()>2){
            view.loadUrl(save_link);
            // Clearing the preference stops the next onPageFinished from loading it again.
            Utils.setSharedPreferenceValue(view.getContext(),"save_link","");
            return;
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (view.getVisibility() != View.VISIBLE) {
                    ((Activity)view.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 1000);
    }
}
