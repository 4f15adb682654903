/*
 * Posts an FCM registration token as one form field to the notification server. It reports whether
 * the server answered with a 2xx status, and any exception, such as a refused connection, yields
 * false.
 */
package ir.ralrinor.app.fcm;

import android.content.Context;

import ir.ralrinor.app.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the FCM token with the notification server, true once it is taken;
 * -Dgcm.server.url replaces GCM_SERVER_URL.
 */
public final class ServerUtilities {

    public static boolean register(Context context, String token) {
        try {
            String serverUrl = System.getProperty("gcm.server.url", Utils.GCM_SERVER_URL);
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            try (OutputStream out = conn.getOutputStream()) {
                // The body is a single TOKEN=value field, with the token URL-encoded as UTF-8.
                out.write((Utils.TOKEN + "=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            }
            System.out.println("xxxx :register " + conn.getResponseCode() + " " + conn.getResponseMessage());
            conn.disconnect();
            // Any 2xx status counts as taken: 204 / 100 is 2, while 302 / 100 is 3 and 404 / 100
            // is 4.
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            System.out.println("xxxx :register failed: " + e);
            return false;
        }
    }
}
