// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4, not served here).
// It keeps the fields set on it (e.g. "&cd", the screen name) and records the hits sent through it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {}

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public String getScreenName() {
        return get("&cd");
    }

    /** Sends a hit: the tracker's fields, overridden by the hit's own parameters. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        if (params != null) hit.putAll(params);
        synchronized (sentHits) { sentHits.add(hit); }
    }

    /** The hits sent so far (stand-in only: there is no server to send them to). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) { return new ArrayList<>(sentHits); }
    }
}
