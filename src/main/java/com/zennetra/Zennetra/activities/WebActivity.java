package com.zennetra.Zennetra.activities;

import com.zennetra.Zennetra.activities.webviews.ZennetraWebView;

/**
 * Adds no behaviour; everything is inherited from ZennetraWebView.
 */
public class WebActivity extends ZennetraWebView {

}
