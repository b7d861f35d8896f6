/*
 * Sends ad event URLs as fire-and-forget GET requests and remembers, per named list, which
 * impressionables were already reported. trackVisibleImpressions reads the visible index range
 * from a RecyclerView layout manager and passes each newly seen valid item to the callback. The
 * map of reported items is shared by all calls until clearImpressions empties it, after which the
 * same items are reported again.
 */
package com.zennetra.Zennetra.analytics

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.util.UITools

object ImpressionTracker {
    val tag: String = this::class.java.name

    /**
     * Duplicate checks use ArrayList.contains, so the impressionables' equals decides whether an
     * item counts as already seen.
     */
    private val impressionsByList: HashMap<String, ArrayList<Impressionable>> = HashMap()

    @JvmStatic
    fun registerAdImpression(url: String) {
        Log.d(tag, "Registering Ad: $url")
        // The response body is ignored; the outcome is only logged, and the request is tagged with
        // "ad_impression_" plus the URL.
        App.getInstance().addRequest(StringRequest(
                Request.Method.GET,
                url,
                Response.Listener { _ -> logAdSuccess(url) },
                Response.ErrorListener { _ -> logAdError(url) }),
                "ad_impression_$url")
    }

    private fun logAdSuccess(url: String) {
        Log.d(tag, "Success: $url")
    }

    private fun logAdError(url: String) {
        Log.d(tag, "Error: $url")
    }

    private fun containsImpression(listName: String, impressionable: Impressionable): Boolean {
        val impressions = impressionsByList[listName]
        // An unknown list name has no entry, so it counts as not seen.
        return impressions?.contains(impressionable) ?: false
    }

    /**
     * Creates the list for a name on its first impression and appends to it afterwards.
     */
    private fun addImpression(listName: String, impressionable: Impressionable) {
        if (impressionsByList.containsKey(listName)) {
            impressionsByList[listName]?.add(impressionable)
        } else {
            impressionsByList[listName] = arrayListOf(impressionable)
        }
    }

    @JvmStatic
    fun clearImpressions() {
        if (impressionsByList.isNotEmpty()) {
            // The count sums the items across all lists, e.g. lists of 3 and 2 log "2 list(s) of 5
            // impression(s)".
            Log.d(tag, "Clearing ${impressionsByList.size} list(s) of ${impressionsByList.entries.sumBy { it.value.size }} impression(s)")
            impressionsByList.clear()
        }
    }

    // Records each valid impressionable in the visible range once per list and reports new ones to the callback.
    @JvmStatic
    fun trackVisibleImpressions(
        listName: String,
        layoutManager: RecyclerView.LayoutManager,
        impressionables: List<Any?>,
        callback: ((index: Int, impressionable: Impressionable) -> Unit)?) {
        // GridLayoutManager extends LinearLayoutManager, so it must be matched first; grids count
        // only fully visible items, linear lists also partly visible ones, and any other manager
        // gives no range.
        val range = when (layoutManager) {
            is GridLayoutManager -> with(UITools) { layoutManager.getCompletelyVisibleIndexRange() }
            is LinearLayoutManager -> with(UITools) { layoutManager.getPartiallyVisibleIndexRange() }
            else -> Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
        }
        // Runs if either end is known; e.g. (-1, 4) loops from -1 to 4, and index -1 is skipped
        // because getOrNull returns null.
        if (range.first != RecyclerView.NO_POSITION || range.second != RecyclerView.NO_POSITION) {
            // Ordering the ends keeps the loop valid even if the range comes back reversed.
            val min = minOf(range.first, range.second)
            val max = maxOf(range.first, range.second)
            for (i in min..max) {
                // Indices past the list end and entries that are not Impressionable both become
                // null and are skipped.
                val impressionable = impressionables.getOrNull(i) as? Impressionable
                if (impressionable != null && impressionable.isValid() && !containsImpression(listName, impressionable)) {
                    // The item is recorded even with a null callback, so it will not be reported
                    // later in this list.
                    addImpression(listName, impressionable)
                    callback?.invoke(i, impressionable)
                }
            }
        }
    }
}
