package com.zennetra.Zennetra.repository

import af.c_2
import com.zennetra.Zennetra.model.Store

/**
 * Callers must handle null as well as empty; the default only covers construction from Kotlin
 * code.
 */
data class AvailableStores(@field:c_2("stores") val stores: List<Store>? = emptyList()) {
}
