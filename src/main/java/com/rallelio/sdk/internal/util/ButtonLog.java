/*
 * Writes Android log lines at info or warn level, prefixing every tag with "ButtonSDK/";
 * infoFormat builds its message with String.format.
 */
package com.rallelio.sdk.internal.util;

import android.util.Log;

/**
 * The SDK's logging, tagged "ButtonSDK/<tag>".
 */
public final class ButtonLog {

    private ButtonLog() {}

    public static void infoFormat(String tag, String format, Object... args) {
        Log.i("ButtonSDK/" + tag, String.format(format, args));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w("ButtonSDK/" + tag, message, throwable);
    }
}
