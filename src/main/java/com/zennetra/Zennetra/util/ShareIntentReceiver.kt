/*
 * Tracks a share with the intent's SHARE_URL extra. This happens only when the broadcast carries
 * both a chosen component and that URL; otherwise nothing is recorded.
 */
package com.zennetra.Zennetra.util

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.zennetra.Zennetra.analytics.Analytics

class ShareIntentReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    val componentName = intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
    if (componentName != null) {
      // This is the same key as EXTRA_SHARE_URL below, so changing one without the other stops
      // tracking.
      val shareUrl = intent?.getStringExtra("SHARE_URL")
      if (shareUrl != null) {
        Analytics.trackShare(shareUrl = shareUrl)
      }
    }
  }
}

/**
 * Key under which the shared URL is read from the intent.
 */
const val EXTRA_SHARE_URL = "SHARE_URL"
