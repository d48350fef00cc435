package my.com.belmezo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Main screen: shows the page of the intent's "url" extra, else webUrl. Without a connected
 * network it opens Notnetwork in its place.
 */
public class MainActivity extends AppCompatActivity {
    /** The address of the site that the app shows. */
    public static String webUrl = "http://localhost:8080/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so a missing network and a
        // not-connected one both open Notnetwork.
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivity(new Intent(MainActivity.this, Notnetwork.class));
            finish();
            // Returning here keeps a finishing activity from setting its layout and loading a
            // page.
            return;
        }
        setContentView(R.layout.main);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A tapped notification passes its link as "url"; a launch without that extra shows
        // webUrl.
        webView.loadUrl(url != null ? url : webUrl);
    }
}
