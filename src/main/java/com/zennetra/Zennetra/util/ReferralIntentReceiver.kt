/*
 * Reads the chooser's chosen component from the broadcast. When it is present, the receiver logs
 * SENT_INVITATION and tracks the component's package name as the share channel with the label
 * "Invite".
 */
package com.zennetra.Zennetra.util

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.analytics.AnalyticsLogger

class ReferralIntentReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    // A null intent or a missing extra logs nothing.
    intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT).run {
      this?.let { componentName ->
        AnalyticsLogger.logEvent("SENT_INVITATION")
        Analytics.trackShareChannel(with(componentName) { this.packageName }, "Invite")
      }
    }
  }
}
