package com.zennetra.Zennetra.model

import af.c_2

/**
 * Single-item counterpart of CatalogItemsResponse; catalogItem is non-null.
 */
data class CatalogItemResponse(
    @c_2("catalog_item") val catalogItem: CatalogItem
)
