package com.zennetra.Zennetra.analytics

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.zennetra.Zennetra.App

/**
 * Logs a named app event, with an optional value, through the Facebook app-events logger.
 */
object AnalyticsLogger {

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, value: String? = null) {
        val parameters = Bundle()
        value?.let { parameters.putString("value", it) }
        AppEventsLogger.newLogger(App.getInstance()).logEvent(name, parameters)
    }
}
