/*
 * Reads the start index at construction, defaulting to 0, and applies it once inflation has added
 * the children.
 */
package com.zennetra.Zennetra.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper
import com.zennetra.Zennetra.R

/**
 * ViewFlipper whose initially displayed child is taken from a styled attribute
 */
class HotViewFlipper(context: Context, attrs: AttributeSet) : ViewFlipper(context, attrs) {
    private val startIndex: Int

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.HotViewFlipperAttrs, 0, 0)
        startIndex = try {
            a.getInteger(0, 0)
        } finally {
            // Recycling inside finally returns the TypedArray even if reading the value throws.
            a.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The modulo wraps a large index, e.g. 5 with 3 children shows child 2.
        if (childCount > 0) setDisplayedChild(startIndex % childCount);
    }
}
