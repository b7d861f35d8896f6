// Stand-in for com.appsee.Appsee (Appsee session analytics, discontinued; no artifact is served).
// Keeps the state the app sets (screen, user, paused, sensitive views, events); records no video.
package com.appsee;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Appsee {
    private static String currentScreen;
    private static String userId;
    private static boolean paused;
    private static final Map<View, Boolean> sensitiveViews = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());
    private static final List<String> events = new ArrayList<>();

    private Appsee() {}

    public static void addEvent(String eventName, Map<String, ?> properties) {
        synchronized (events) { events.add(eventName); }
    }

    public static void markViewAsSensitive(View view) {
        if (view != null) sensitiveViews.put(view, Boolean.TRUE);
    }

    public static void startScreen(String screenName) {
        currentScreen = screenName;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
