/*
 * Gson root model that reads the variants_available JSON array into variants.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class StoreSortResponseWrapper(
    @SerializedName("variants_available")
    val variants: List<StoreSortResponseVariant>
)
