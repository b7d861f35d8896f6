package com.zennetra.Zennetra.repository

import af.c_2

/**
 * Both the list and any of its entries may be null.
 */
data class UserStoreOrderDriverLocation(
    @field:c_2("coordinates")
    val coordinates: List<DriverLocation?>? = emptyList()
)
