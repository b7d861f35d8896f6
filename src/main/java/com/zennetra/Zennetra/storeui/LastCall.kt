/*
 * Works out the countdown to a store's closing time and shows it as a "last call" label.
 * millisUntilClose subtracts the current time from the store's parsed localized closing time.
 * formatCountdown turns that gap into null once the time has passed, "" when it is more than 20
 * minutes away, or mm:ss in between. bindLastCall uses this result to show or hide a TextView, and
 * a tap on the label logs analytics and opens a dialog. startTimer runs a shared Timer that posts
 * a LastCallTickEvent to the Otto bus every second on the UI thread, and stopTimer cancels that
 * timer.
 */
package com.zennetra.Zennetra.storeui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.ApiResponse
import com.zennetra.Zennetra.util.UITools
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimeZone
import java.util.TimerTask
import com.squareup.otto.Bus

/**
 * Last call helper.
 */
internal class LastCall {

    /**
     * Last call tick event.
     */
    class LastCallTickEvent : ApiResponse()

    /**
     * Last call screens.
     */
    enum class Screen(val inCart: Boolean) {
        /** Product screen. */
        PDP(false),

        /** Cart screen. */
        CART(true)
    }

    /**
     * Last call static helpers.
     */
    companion object LastCallOps {

        /** Timer. */
        private var timer = Timer()

        /** Date formatter. */
        private val timeFormat = SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

        /** Class name. */
        val className = LastCall::class.java.name

        /**
         * Create an ISO-8601 date formatter, with a fallback zone pattern.
         */
        @SuppressLint("SimpleDateFormat")
        private fun newIsoFormatter(): SimpleDateFormat {
            // If the platform rejects the XXX offset pattern, the IllegalArgumentException is
            // logged and the ZZZ pattern is used instead; each call builds a fresh formatter.
            return try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
            } catch (e: IllegalArgumentException) {
                Log.e(className, e.toString())
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.getDefault())
            }
        }

        @JvmStatic
        fun millisUntilClose(storeId: Int): Long {
            val now = Calendar.getInstance().timeInMillis
            // An unknown store or a missing closing time becomes "", which leads to Long.MAX_VALUE
            // below.
            val dateString = App.get().findStoreById(storeId)?.localizedStoreClosingTime ?: ""
            return if (dateString.isNotEmpty()) {
                // Malformed text makes parse throw, and this method does not catch it; a null date
                // counts as time 0, so the result is negative and the store reads as closed.
                val date = newIsoFormatter().parse(dateString)
                (date?.time ?: 0L) - now
            } else {
                // formatCountdown maps this to "", so the label stays hidden.
                Long.MAX_VALUE
            }
        }

        /**
         * For example, 125_000 ms formats as "02:05", exactly 1_200_000 gives "20:00", 0 or less
         * gives null, and 1_200_001 gives "". The UTC zone makes Date(millis) read as an elapsed
         * time with no local offset.
         */
        fun formatCountdown(millis: Long): String? {
            return when {
                (0L >= millis) -> null
                (1L <= millis) && (millis <= 1_200_000L) -> timeFormat.format(Date(millis))
                else -> ""
            }
        }

        @JvmStatic
        fun startTimer(activity: Activity, bus: Bus) {
            // A cancelled Timer cannot schedule tasks again, so the old one is stopped first and a
            // new one is created.
            stopTimer()
            try {
                timer = Timer()
                // The delay of 0 fires the first tick at once, and after that it fires every 1000
                // ms.
                timer.scheduleAtFixedRate(LastCallTickTask(activity, bus), 0, 1_000)
            } catch (e: Exception) {
                Log.e(className, e.toString())
            }
        }

        @JvmStatic
        fun stopTimer() {
            try {
                // After cancel and purge the timer stays unusable until startTimer replaces it.
                timer.cancel()
                timer.purge()
            } catch (e: Exception) {
                Log.e(className, e.toString())
            }
        }

        @JvmStatic
        fun bindLastCall(context: Context, lastCall: TextView, storeId: Int, catalogItemId: String, screen: Screen) {

            val countdown = formatCountdown(millisUntilClose(storeId))

            // Both outcomes that hide the label also clear its click handler, so a reused view
            // keeps no old listener.
            if (countdown == null) {
                lastCall.setOnClickListener(null)
                lastCall.visibility = View.GONE
            } else if (countdown == "") {
                lastCall.setOnClickListener(null)
                lastCall.visibility = View.GONE
            } else {
                lastCall.setOnClickListener { extra ->
                    showLastCallDialog(context, screen, catalogItemId, storeId, extra)
                }

                // The cart screen uses the one-line string and the product screen the two-line
                // one, with the mm:ss countdown passed as the format argument.
                val text = context.getString(
                    if (screen.inCart) R.string.last_call_1line else R.string.last_call_2line,
                    countdown
                )

                @Suppress("DEPRECATION")
                lastCall.text = Html.fromHtml(text)

                lastCall.visibility = View.VISIBLE
            }
        }

        private fun showLastCallDialog(context: Context, screen: Screen, catalogItemId: String, storeId: Int, extra: View) {

            // The remaining seconds are worked out again at tap time using integer division, so
            // 90_500 ms is logged as 90.
            AnalyticsTracker.instance.trackLastCallTimerClick(context, screen, catalogItemId, storeId, millisUntilClose(storeId) / 1000)

            UITools.showDialogTextButton(
                context,
                context.getString(R.string.last_call_title),
                context.getString(R.string.last_call_body),
                context.getString(R.string.last_call_button)
            ) {
                // Runs when the dialog's button is pressed and only logs the dismissal.
                openFromLastCall(context, screen)
            }
        }

        private fun openFromLastCall(context: Context, screen: Screen) {
            AnalyticsTracker.instance.trackLastCallDismissed(context, screen)
        }

        /**
         * Tick task for last call.
         */
        internal class LastCallTickTask(private val activity: Activity, private val bus: Bus) : TimerTask() {

            /**
             * Posts a tick event on the event bus from the UI thread.
             */
            override fun run() {
                // TimerTask runs on the Timer's background thread, so the post is moved to the
                // main thread before the bus delivers the event.
                activity.runOnUiThread {
                    postTickEvent(bus)
                }
            }

            /**
             * Create tick event and post to event bus.
             */
            private fun postTickEvent(bus: Bus) {
                // A new event object is posted on every tick.
                bus.post(LastCallTickEvent())
            }
        }
    }
}
