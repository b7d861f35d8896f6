/*
 * Gson model wrapping the "orders" list, which defaults to an empty list in Kotlin.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.Order

data class UserOrders(
    @field:SerializedName("orders")
    var orders: List<Order?>? = emptyList()
)
