/*
 * Logs a click or impression under the item's tag and, only when the matching event URL is
 * non-null and non-empty, sends it through ImpressionTracker.registerAdImpression.
 */
package com.zennetra.Zennetra.analytics

import android.util.Log

object ImpressionableDefaults {
    fun trackClick(impressionable: Impressionable) {
        Log.d(ImpressionTracker.tag, "Click:\t\t${impressionable.tag}")
        impressionable.clickEventUrl?.takeIf { it.isNotEmpty() }?.let {
            ImpressionTracker.registerAdImpression(it)
        }
    }

    fun trackImpression(impressionable: Impressionable) {
        Log.d(ImpressionTracker.tag, "Impression:\t${impressionable.tag}")
        impressionable.impressionEventUrl?.takeIf { it.isNotEmpty() }?.let {
            ImpressionTracker.registerAdImpression(it)
        }
    }
}
