/*
 * Ties a catalog item to a store name, sort order, total and rank.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CatalogItem

class CatalogItemInStore(val item: CatalogItem, val storeName: String, val sortOrder: Int,
                         val total: Int, val rank: Int)
