/*
 * Switches between unlimited lines and collapsedMaxLines. onToggle receives the new expanded state
 * (false when collapsing) before maxLines changes. Ellipsizing applies only while collapsed.
 */
package com.zennetra.Zennetra.util

import android.text.TextUtils
import android.widget.TextView

fun TextView.toggleMaxLines(
    collapsedMaxLines: Int = 1,
    ellipsizeLocation: TextUtils.TruncateAt = TextUtils.TruncateAt.END,
    onToggle: ((Boolean) -> Unit)?
) {
    maxLines = if (maxLines == Int.MAX_VALUE) {
        onToggle?.invoke(false)
        collapsedMaxLines
    } else {
        onToggle?.invoke(true)
        Int.MAX_VALUE
    }

    ellipsize = if (maxLines != collapsedMaxLines) null else ellipsizeLocation
}
