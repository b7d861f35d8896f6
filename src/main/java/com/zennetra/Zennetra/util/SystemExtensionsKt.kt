/*
 * Returns the device model passed through encoded() and safe(), or "NA" if either throws.
 */
package com.zennetra.Zennetra.util

import android.os.Build
import com.zennetra.Zennetra.injection.safe
import com.zennetra.Zennetra.repository.api.encoded

fun getDeviceName(): String {
    return try {
        val modelName = Build.MODEL
        modelName.encoded().safe()
    } catch (e: Exception) {
        "NA"
    }
}
