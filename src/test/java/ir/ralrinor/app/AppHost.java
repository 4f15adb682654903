package ir.ralrinor.app;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Not a test: the app's start (mvn test -Dtest=AppHost), printing what it loads. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws InterruptedException {
        AppTest host = new AppTest();
        host.allow(Manifest.permission.POST_NOTIFICATIONS);
        host.start();
        System.out.println("MainActivity loaded " + host.loaded());
        // Waits up to about 10 seconds (100 polls, 100 ms apart) for the token to reach the loaded
        // URL.
        AppTest.await(() -> host.loaded().contains("app_token"));
        System.out.println("MainActivity loaded " + host.loaded());
    }
}
