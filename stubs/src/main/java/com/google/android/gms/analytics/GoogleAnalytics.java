// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4,
// play-services-analytics; its dependencies are not served here). Only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** Builds a tracker from an XML config resource (R.xml.global_tracker). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Tracker newTracker(String trackingId) {
        Tracker t = new Tracker();
        t.set("&tid", trackingId);
        return t;
    }

    /** The stand-in keeps no local hit store, so there is nothing to dispatch. */
    public void dispatchLocalHits() {}
}
