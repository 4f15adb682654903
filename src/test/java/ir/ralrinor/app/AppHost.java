package ir.ralrinor.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the app's host. Robolectric stands in for the device; this starts MainActivity as the
 * launcher does, with notifications allowed, and prints what the WebView loads:
 * mvn test -Dtest=AppHost [-Dgcm.server.url=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = MainActivityTest.launch();
        System.out.println("MainActivity loaded " + MainActivityTest.web(activity).getLastLoadedUrl());
        // the token arrives and MainActivity's poll reloads the portal with it
        for (int i = 0; i < 50 && !MainActivityTest.web(activity).getLastLoadedUrl().contains("app_token"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("MainActivity loaded " + MainActivityTest.web(activity).getLastLoadedUrl());
    }
}
