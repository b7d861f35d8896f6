package com.zennetra.Zennetra.repository

import af.c_2
import com.zennetra.Zennetra.model.StoreOrder

/**
 * storeOrder is mutable and null by default, so check it before use.
 */
data class UserStoreOrder(
    @field:c_2("store_order")
    var storeOrder: StoreOrder? = null)
