/*
 * Decides whether the NPS question or takeover content may be shown, based on how much time has
 * passed since each was last answered or seen. The NPS time is stored through StorageTools.
 * Takeover times are held in memory here, keyed by the MD5 hash of the URL. canShowTakeover and
 * the banner check read these times, and putSeenTakeoverTimestamp and viewedTakeoverBottomBanner
 * write them. A URL with no recorded time counts as seen at 0, so it passes any wait.
 */
package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.App
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

object TimestampTools {
    // Keyed by the MD5 hash of the indexed URL
    val seenTakeoverTimestamps = HashMap<String, Long>()

    fun answeredNpsQuestion() {
        StorageTools.putNpsQuestionTimestamp(Calendar.getInstance().timeInMillis)
    }

    fun canShowNpsQuestion(): Boolean {
        val config = App.getInstance().toggles
        val daysBetween = config.npsQuestionSleepTimeInDays
        val npsTimestamp = StorageTools.getNpsQuestionTimestamp()
        val currentTimestamp = Calendar.getInstance().timeInMillis
        // The conversion truncates, so 47 hours counts as 1 day. With a two-day sleep time, that
        // gives false.
        val elapsedDays = TimeUnit.DAYS.convert(currentTimestamp - npsTimestamp, TimeUnit.MILLISECONDS)
        return elapsedDays >= daysBetween
    }

    fun canShowTakeover(indexedUrl: String?): Boolean {
        val takeoverString = App.getInstance().toggles.abTests?.takeoverTest
        // Only the exact string "variation" enables takeovers. A null abTests or takeoverTest
        // gives false.
        val takeoverTest = takeoverString == "variation"

        // We only seek to show the takeover if it's in an A/B test variation
        return if (takeoverTest && indexedUrl != null && indexedUrl.isNotEmpty()) {
            val lastSeen = getSeenTakeoverTimestamp(indexedUrl)
            val currentTimestamp = Calendar.getInstance().timeInMillis
            // An unseen URL gives lastSeen 0, so the elapsed time is huge and the result is true.
            // Something seen 90 seconds ago counts as 1 minute.
            val elapsedMinutes = TimeUnit.MINUTES.convert(currentTimestamp - lastSeen, TimeUnit.MILLISECONDS)
            // This return leaves the function directly, not just the if branch.
            return elapsedMinutes >= App.getInstance().toggles.takeoverSleepTimeInMinutes
        } else {
            false
        }
    }

    /**
     * Both an empty URL and a URL with no entry yield 0, which makes them eligible.
     */
    private fun getSeenTakeoverTimestamp(indexedUrl: String): Long {
        if (indexedUrl.isNotEmpty()) {
            return SecurityTools.md5(indexedUrl).let {
                if (seenTakeoverTimestamps.containsKey(it)) {
                    seenTakeoverTimestamps[it] ?: 0L
                } else {
                    0L
                }
            }

        } else {
            return 0L
        }
    }

    fun putSeenTakeoverTimestamp(indexedUrl: String, timestamp: Long) {
        // An empty URL is ignored, so viewedTakeoverBottomBanner(null) records nothing.
        if (indexedUrl.isNotEmpty()) {
            SecurityTools.md5(indexedUrl).let {
                seenTakeoverTimestamps[it] = timestamp
            }

        }
    }

    /** The takeover banner at the bottom of a page: [canShowTakeover] for its image. */
    fun canShowTakeoverBottomBanner(imageUrl: String?): Boolean = canShowTakeover(imageUrl)

    /** Records that the bottom takeover banner with this image was seen now. */
    fun viewedTakeoverBottomBanner(imageUrl: String?) =
        putSeenTakeoverTimestamp(imageUrl.orEmpty(), Calendar.getInstance().timeInMillis)

    /**
     * After clearing, every URL becomes eligible again until it is recorded anew.
     */
    fun clearSeenTakeoverTimestamps() {
        seenTakeoverTimestamps.clear()
    }
}
