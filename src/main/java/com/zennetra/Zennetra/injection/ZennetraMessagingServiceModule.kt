/*
 * Provides a ZennetraMessagingService, constructing a new one on each call rather than reusing
 * one.
 */
package com.zennetra.Zennetra.injection

import com.zennetra.Zennetra.push.ZennetraMessagingService

object ZennetraMessagingServiceModule {
    fun provideZennetraMessagingService(): ZennetraMessagingService = ZennetraMessagingService()
}
