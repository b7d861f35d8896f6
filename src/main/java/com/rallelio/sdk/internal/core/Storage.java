package com.rallelio.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persisted state (its own SharedPreferences file): the attribution referrer token.
 */
public class Storage {
    private static final String PREFS_NAME = "com.rallelio.sdk";
    private static final String KEY_REFERRER = "btn_referrer";

    private final SharedPreferences mPrefs;

    public Storage(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The referrer token the app was installed or opened through, or null. */
    public String getReferrer() {
        return mPrefs.getString(KEY_REFERRER, null);
    }
}
