/*
 * Lower-cases a TextView's displayed text in the device's default locale, leaving the stored text
 * as it is; focus changes need no handling.
 */
package com.rallelio.sdk.internal.views;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Shows a TextView's text in lower case (btn_textStyle lowercase).
 */
public class AllLowercaseTransformationMethod implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A null source stays null; toString drops any spans, so styled text shows unstyled.
        return source == null ? null : source.toString().toLowerCase(Locale.getDefault());
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
