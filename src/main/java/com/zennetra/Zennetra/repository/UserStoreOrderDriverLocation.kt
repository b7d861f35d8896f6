/*
 * Gson model carrying the driver location list from the "coordinates" field.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

data class UserStoreOrderDriverLocation(
    @field:SerializedName("coordinates")
    val coordinates: List<DriverLocation?>? = emptyList()
)
