/*
 * Gson model for a JSON object whose "stores" field holds a list of stores.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.Store

data class AvailableStores(@field:SerializedName("stores") val stores: List<Store>? = emptyList()) {
}
