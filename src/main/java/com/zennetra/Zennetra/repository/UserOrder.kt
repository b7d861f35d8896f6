/*
 * Gson model pairing one order with the driver locations read from the "coordinates" field.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.Order

data class UserOrder(
    @field:SerializedName("order")
    val order: Order? = null,

    @field:SerializedName("coordinates")
    var coordinates: List<DriverLocation?>? = emptyList()
)
