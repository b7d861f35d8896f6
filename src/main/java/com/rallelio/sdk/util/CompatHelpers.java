/*
 * Passes minimum width, minimum height and background straight through to the View's own methods,
 * with no branching on API level.
 */
package com.rallelio.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls that differ across API levels.
 */
public final class CompatHelpers {

    private CompatHelpers() {}

    public static int getMinimumWidth(View view) {
        return view.getMinimumWidth();
    }

    public static int getMinimumHeight(View view) {
        return view.getMinimumHeight();
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
