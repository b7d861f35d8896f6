/*
 * Gson model wrapping a single store order from the "store_order" field.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.StoreOrder

data class UserStoreOrder(
    @field:SerializedName("store_order")
    var storeOrder: StoreOrder? = null)
