package com.zennetra.Zennetra.activities.webviews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app web page. NavTools.openWebPage starts it with the page in "zennetra_url" and, for pages
 * of the signed-in user, the token in "auth_token", which goes with the request as its
 * Authorization header. Links open inside the same view; Back goes back in the page history first.
 */
public class ZennetraWebView extends AppCompatActivity {
    public static final String EXTRA_URL = "zennetra_url";
    public static final String EXTRA_AUTH_TOKEN = "auth_token";

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        configure(webView);
        setContentView(webView);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String authToken = getIntent().getStringExtra(EXTRA_AUTH_TOKEN);
        if (url == null) {
            finish();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(authToken)) headers.put("Authorization", "Bearer " + authToken);
        webView.loadUrl(url, headers);
    }

    /**
     * Settings of the page view; the plain view keeps the WebView defaults.
     */
    protected void configure(WebView view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
