/*
 * Full-screen web page viewer. makeIntent stores the URL in an extra and targets the given
 * subclass, and onCreate builds a WebView in code and loads that URL.
 */
package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "WebViewActivity#url";

    public static Intent makeIntent(Context context, Class<? extends WebViewActivity> screen, String url) {
        return new Intent(context, screen).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a plain WebViewClient, links inside the page load in this WebView instead of being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
