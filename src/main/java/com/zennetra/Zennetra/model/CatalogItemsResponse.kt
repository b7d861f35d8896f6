/*
 * Gson model for a catalog listing with its items, the user's first name and the primary shelf
 * name.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class CatalogItemsResponse(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("catalog_items") val catalogItems: List<CatalogItem>,
    @SerializedName("primary_shelf_name") val shelfName: String
)
