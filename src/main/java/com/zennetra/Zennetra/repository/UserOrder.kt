package com.zennetra.Zennetra.repository

import af.c_2
import com.zennetra.Zennetra.model.Order

/**
 * Either field may be null; coordinates defaults to an empty list.
 */
data class UserOrder(
    @field:c_2("order")
    val order: Order? = null,

    @field:c_2("coordinates")
    var coordinates: List<DriverLocation?>? = emptyList()
)
