/*
 * Hosts the portal site in a WebView and links it to device features: voice search, location and
 * file downloads. onCreate wires the voice button, starts a timer through getToken and calls
 * openPage. openPage configures the WebView, registers the "app" JavaScript bridge and loads the
 * portal, or shows a retry button when offline. Page script calls requestLocation on the bridge,
 * which stores the target page and radius in shared fields; getCurrentLocation then gets
 * permission and a last-known fix, and useLocation loads the rewritten URL. Speech results return
 * through onActivityResult as a search URL.
 */
package ir.ralrinor.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code checked in onRequestPermissionsResult to pick out the reply to the location
     * permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private WebView mWebView;
    /**
     * Set by getToken on both of its paths during onCreate, and cancelled either by its own task
     * or in onDestroy.
     */
    private Timer myTimer;
    /**
     * Target page handed in by requestLocation; useLocation checks it and appends the coordinates
     * to it.
     */
    private String _GOTO_PAGE;
    /**
     * Search radius sent along with the coordinates; requestLocation replaces values of zero or
     * less with 2.
     */
    private int _distance = 0;
    private View btnVoiceSearch;
    private FusedLocationProviderClient fusedLocationClient;
    public class WebViewJavaScriptInterface {
        private Context context;

        /*
         * 引数付きのコンストラクタ
         */
        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * WebView calls this on its own background thread, not the UI thread. It records the page
         * and radius in the activity fields and then starts the location lookup; for example,
         * requestLocation(url, 0) stores a distance of 2.
         */
        @JavascriptInterface
        public void requestLocation(String fullPageName, int distance) {


            if (distance <= 0) {
                distance = 2;
            }
            _distance = distance;
            _GOTO_PAGE = fullPageName;

            getCurrentLocation();


        }
    }

    /**
     * Launches the system speech recognizer for free-form Persian (fa-IR) input; the recognized
     * text comes back in onActivityResult under Utils.REQUEST_CODE_SPEECH_INPUT.
     */
    private final View.OnClickListener btnVoiceSearch_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentRecognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intentRecognize.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intentRecognize.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");

            intentRecognize.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_somethig));

            // startActivityForResult can throw when no activity handles the recognizer intent, so
            // the error message is shown as a toast instead.
            try {
                MainActivity.this.startActivityForResult(intentRecognize, Utils.REQUEST_CODE_SPEECH_INPUT);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnVoiceSearch = findViewById(R.id.btnVoiceSearch);
        btnVoiceSearch.setOnClickListener(btnVoiceSearch_click);
        // The videoView TextView starts hidden, and both getToken timer tasks set it invisible
        // again.
        TextView videoView = findViewById(R.id.videoView);
        videoView.setVisibility(View.INVISIBLE);

        // Initialize the FusedLocationProviderClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // getToken runs before openPage, so myTimer exists by the time onDestroy cancels it;
        // openPage loads the portal at once, with or without a token.
        getToken(videoView);
        openPage();
    }

    /**
     * Picks one of two timers based on the stored token. With none stored, it polls every 3000 ms
     * from time zero until a token appears, then reopens the page so the token goes into the URL.
     * Otherwise a single task after 3400 ms shows the voice button.
     */
    private void getToken(TextView videoView) {
        String token = Utils.getSharedPreferenceValue(this, "token");
        if ((token == null) || token.isEmpty()) {
            // Poll until a token is stored, then reload the page with it
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String token = Utils.getSharedPreferenceValue(MainActivity.this, "token");
                    System.out.println("xxxxx : tryyy ");
                    // Once a non-empty token exists, the UI work is posted to the main thread,
                    // because TimerTask runs on the timer's own thread.
                    if ((token != null) && !token.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancelling stops further polling, so openPage runs once for the
                                // new token.
                                myTimer.cancel();
                                btnVoiceSearch.setVisibility(View.VISIBLE);
                                videoView.setVisibility(View.INVISIBLE);
                                openPage();
                            }
                        });
                    }
                }
            }, 0, 3000);
        } else {
            // A one-shot delay; the cancel inside the task ends the timer's thread after it fires.
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myTimer.cancel();
                            videoView.setVisibility(View.INVISIBLE);
                            btnVoiceSearch.setVisibility(View.VISIBLE);
                            System.out.println("xxxxx : bob wwwww ");
                        }
                    });
                }
            }, 3400);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech request is handled; other request codes end after the super call.
        if (requestCode == Utils.REQUEST_CODE_SPEECH_INPUT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Uses the first recognizer candidate, and requireNonNull throws if the
                    // results extra is missing. For example, spoken "a b" becomes qv=a%20b after
                    // Uri.encode.
                    String result = Objects.requireNonNull(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0);

                    if (!result.isEmpty()) {
                        mWebView.loadUrl("https://portal.example/search?mv=3&voiced=1&qv=" + Uri.encode(result));
                    }

                }
            }
        }
    }

    /**
     * Called from onCreate, the token poller and the retry button. Each call looks up the views
     * again and, when online, reapplies the settings and reloads the portal from scratch.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void openPage() {

        mWebView = findViewById(R.id.activity_main_webview);

        final Button btnRetry = findViewById(R.id.btnRetry);
        final ImageView img = findViewById(R.id.img);

        btnRetry.setOnClickListener(this);

        // When offline, the retry button and image show a Persian message and the WebView stays
        // hidden; the download listener below is still attached.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست!", Toast.LENGTH_SHORT).show();
            btnRetry.setText("اتصال به اینترنت برقرار نیست!\nتلاش مجدد");
            btnRetry.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        } else {
            btnRetry.setVisibility(View.INVISIBLE);
            // The WebView stays invisible while loading; MyWebViewClient.onPageFinished reveals it
            // about a second after a page finishes.
            mWebView.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            CookieManager.getInstance().setAcceptCookie(true);
            // Pages served over https may not load http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            mWebView.setWebViewClient(new MyWebViewClient());
            // Registers the bridge under the name "app", so page script calls
            // app.requestLocation(page, distance).
            mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");

            String token = Utils.getSharedPreferenceValue(this, "token");

            String url;
            if (token != null && token.length() > 1) {
                url = "https://portal.example/?app_token=" + token;
            } else {
                url = "https://portal.example/";
            }

            mWebView.loadUrl(url);
        }

        // Hands downloads to the system DownloadManager, saving into the public Downloads folder,
        // then opens the system downloads screen.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Only http and https links are enqueued; links with other schemes are ignored.
                if (!URLUtil.isNetworkUrl(url)) {
                    return;
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setDescription("در حال دانلود فایل ...");
                // Derives the name from the URL, the Content-Disposition header and the MIME type;
                // the same name serves as both the title and the file name.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setTitle(filename);
                request.allowScanningByMediaScanner();

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "در حال دانلود فایل ...", Toast.LENGTH_LONG).show();

                Intent mIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                startActivity(mIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending token poll or delayed UI task so it cannot touch the finished
        // activity.
        myTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while there is any and closes the activity only
        // at the first page; the key is consumed in both cases.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Retry button click; openPage checks connectivity again and either loads the portal or
        // keeps the retry view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openPage();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // A grant retries the lookup; an empty grantResults, as on an interrupted request, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires; a RESULT_OK return refreshes the notification token
     * through Utils.
     */
    private final ActivityResultLauncher<Intent> notificationSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if ((result.getResultCode() == Activity.RESULT_OK)) {
                    Utils.fillNotifyToken(this, true);
                }
            });

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Dismisses a dialog that Utils kept open and clears the shared reference; any
            // exception while dismissing is ignored.
            if (Utils.notificationDialog != null) {
                Utils.notificationDialog.dismiss();
                Utils.notificationDialog = null;
            }
        } catch (Exception ignored) {
        }

        // Ask for the notification permission if it isn't granted yet
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        // Checked again on every resume, so returning from settings picks up a permission granted
        // there.
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            Utils.askNotificationPermissionLauncher(this, notificationSettingsLauncher);
        } else {
            Utils.fillNotifyToken(this);
        }
    }

    private void useLocation(double latitude, double longitude) {
        if ((_GOTO_PAGE == null) || !_GOTO_PAGE.startsWith("https://")
                || !("." + Uri.parse(_GOTO_PAGE).getHost()).endsWith(".portal.example")) {
            return;
        }
        _GOTO_PAGE = _GOTO_PAGE.replace("lat=", "lat2=");
        _GOTO_PAGE = _GOTO_PAGE.replace("lon=", "lon2=");

        // Picks the separator so the coordinates join an existing query with & or start a new one
        // with ?.
        if (_GOTO_PAGE.contains("?")) {
            _GOTO_PAGE = _GOTO_PAGE + "&";
        } else {
            _GOTO_PAGE = _GOTO_PAGE + "?";
        }
        _GOTO_PAGE = _GOTO_PAGE + "lat=" + latitude + "&lon=" + longitude + "&distance=" + _distance;

        mWebView.loadUrl(_GOTO_PAGE);
    }

    /**
     * Needs either fine or coarse permission. Without both, it requests both and returns, and
     * onRequestPermissionsResult calls back here on a grant.
     */
    private void getCurrentLocation() {
        // Check for location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request location permissions
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
            return;
        }

        // Get the last known location
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            useLocation(latitude, longitude);

                        } else {
                            Toast.makeText(MainActivity.this, "Unable to get location", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
