/*
 * Builds a PlatformDetail from the app's build info, the context's display metrics and the device
 * model passed through encoded().
 */
package com.zennetra.Zennetra.injection

import android.content.Context
import android.os.Build
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.PlatformDetail
import com.zennetra.Zennetra.repository.api.encoded

object PlatformDetailsModule {
    fun providesPlatformDetails(context: Context): PlatformDetail =
        PlatformDetail(
            App.get().buildInfo,
            context.resources.displayMetrics,
            try {
                Build.MODEL.encoded()
            } catch (e: Exception) {
                "NA"
            }
        )
}
