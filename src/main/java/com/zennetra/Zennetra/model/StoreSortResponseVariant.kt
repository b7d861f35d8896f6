/*
 * Gson model that pairs one variant id with the stores listed for it.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class StoreSortResponseVariant(
    @SerializedName("variant_id")
    val variantId: Int,
    @SerializedName("stores")
    val stores: List<StoreSortResponseStore>
)
