/*
 * Holds an Android Context and, unlike the BaseEvent subclasses, has no base class.
 */
package com.zennetra.Zennetra.events

import android.content.Context

data class EtaReturnedEvent(val context: Context)
