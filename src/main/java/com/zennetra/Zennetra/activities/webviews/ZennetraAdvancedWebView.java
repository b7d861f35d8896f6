package com.zennetra.Zennetra.activities.webviews;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * The in-app web page for pages that run scripts (NavTools.openWebPage with advanced): JavaScript
 * and DOM storage are on.
 */
public class ZennetraAdvancedWebView extends ZennetraWebView {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void configure(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
    }
}
