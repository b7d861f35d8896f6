/*
 * Gson payload of catalog item ids plus a client string, where the ids default to an empty list.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

data class RealtimeItemIds(
    @SerializedName("catalog_item_ids") val catalogItemIds: List<Int> = emptyList(),
    @SerializedName("client") val client: String
)
