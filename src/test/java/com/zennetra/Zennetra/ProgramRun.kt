package com.zennetra.Zennetra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennetra.backend.ShopBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program: `mvn -B test -Dtest=ProgramRun`. It starts the backend's stand-in, lets
 * Robolectric launch LaunchActivity (the launcher activity), follows the intents the app itself
 * starts, and prints each screen reached with the texts of its visible TextViews. It stops where
 * the app waits for the user (or starts something outside the app).
 */
@RunWith(RobolectricTestRunner::class)
class ProgramRun {

    private fun texts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (k in 0 until view.childCount) texts(view.getChildAt(k), into)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        val found = mutableListOf<String>()
        texts(activity.window.decorView, found)
        for (text in found) println("   $text")
    }

    @Test
    fun run() {
        val backend = ShopBackend.start(0)
        AppUrls.API_BASE_URL = backend.baseUrl()
        // The user allows location when asked (fused location itself is not there under Robolectric).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        try {
            var screen: ActivityController<out Activity> = Robolectric.buildActivity(LaunchActivity::class.java).setup()
            while (true) {
                val activity: Activity = screen.get()
                shadowOf(Looper.getMainLooper()).idle()
                show(activity)
                var next: Intent? = null
                val end = System.currentTimeMillis() + 5000
                while (next == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle()
                    next = shadowOf(activity).nextStartedActivity
                    if (next == null) Thread.sleep(20)
                }
                val target = next?.component?.className
                if (next == null || target == null || !target.startsWith("com.zennetra.Zennetra")) {
                    println("-- the app waits here" + (next?.let { ", started outside the app: $it" } ?: ""))
                    break
                }
                screen.pause().stop()  // covered by the screen it started, as on a device
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(target) as Class<out Activity>
                screen = Robolectric.buildActivity(type, next).setup()
            }
        } finally {
            backend.stop()
        }
    }
}
