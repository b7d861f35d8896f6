package com.zennetra.Zennetra.repository

import af.c_2
import com.zennetra.Zennetra.model.Order

/**
 * orders defaults to an empty list but can still be set to null.
 */
data class UserOrders(
    @field:c_2("orders")
    var orders: List<Order?>? = emptyList()
)
