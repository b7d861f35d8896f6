/*
 * Gson model for a response holding a single item under catalog_item.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class CatalogItemResponse(
    @SerializedName("catalog_item") val catalogItem: CatalogItem
)
