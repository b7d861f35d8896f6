// Stand-in for com.survicate.surveys.Survicate (Survicate Android SDK, not served here).
// Remembers initialization, the current screen and the events invoked; shows no surveys.
package com.survicate.surveys;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Survicate {
    private static boolean initialized;
    private static String currentScreen;
    private static final List<String> invokedEvents = new ArrayList<>();

    private Survicate() {}

    public static void init(Context context) {
        initialized = true;
    }

    public static void enterScreen(String screenKey) {
        currentScreen = screenKey;
    }

    public static void invokeEvent(String eventName) {
        if (!initialized) return;
        synchronized (invokedEvents) { invokedEvents.add(eventName); }
    }
}
