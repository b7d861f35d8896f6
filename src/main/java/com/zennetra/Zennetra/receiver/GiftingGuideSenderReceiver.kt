/*
 * Receives the broadcast a share chooser sends after the user picks a target, and reads the chosen
 * ComponentName from its extras.
 */
package com.zennetra.Zennetra.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

class GiftingGuideSenderReceiver() : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        // API 33 added the class-typed getParcelableExtra overload; older devices need the untyped
        // form, deprecated from 33.
        if (Build.VERSION.SDK_INT >= 33) {
            val componentInfo =
                intent?.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        } else {
            val componentInfo =
                intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        }

    }


}
