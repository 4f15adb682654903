package ir.ralrinor.app.fcm;

import android.content.Context;

import ir.ralrinor.app.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the device's FCM token with the notification server. The system property
 * gcm.server.url, when set, replaces Utils.GCM_SERVER_URL.
 */
public final class ServerUtilities {

    public static void register(Context context, String token) {
        String serverUrl = System.getProperty("gcm.server.url", Utils.GCM_SERVER_URL);
        HttpURLConnection conn = null;
        try {
            byte[] body = (Utils.TOKEN + "=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[1024];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            System.out.println("xxxx :register " + status + " " + answer.toString("UTF-8"));
        } catch (Exception e) {
            System.out.println("xxxx :register failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
