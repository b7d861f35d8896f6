package com.zennetra.Zennetra.model

import af.c_2

/**
 * All three properties are non-null; shelfName pairs with "primary_shelf_name".
 */
data class CatalogItemsResponse(
    @c_2("first_name") val firstName: String,
    @c_2("catalog_items") val catalogItems: List<CatalogItem>,
    @c_2("primary_shelf_name") val shelfName: String
)
