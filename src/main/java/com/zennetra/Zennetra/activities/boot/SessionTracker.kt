package com.zennetra.Zennetra.activities.boot

import android.app.Activity
import android.os.SystemClock
import com.zennetra.Zennetra.util.Tools

/**
 * Times how long a screen stays in the foreground: a session opens in onResume and closes in
 * onPause (DeliveryAddressActivityV2), and its length is logged when it closes.
 */
object SessionTracker {
    private val TAG = SessionTracker::class.java.name
    private val openedAt = HashMap<String, Long>()

    @JvmStatic
    fun openSession(activity: Activity) {
        openedAt[activity.localClassName] = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun closeSession(activity: Activity) {
        val start = openedAt.remove(activity.localClassName) ?: return
        Tools.dlog(TAG, "${activity.localClassName} session: ${SystemClock.elapsedRealtime() - start} ms")
    }
}
