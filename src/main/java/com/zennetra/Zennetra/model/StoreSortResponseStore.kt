/*
 * Holds one store id that Gson reads from "store_id" in a sort response.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class StoreSortResponseStore(@SerializedName("store_id") val storeId: Int)
