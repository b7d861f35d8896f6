/*
 * Converts a catalog item into the string form of its catalogItemId.
 */
package com.zennetra.Zennetra.analytics

import com.zennetra.Zennetra.model.CatalogItem

object CatalogItemIdText : (CatalogItem) -> CharSequence {
    override fun invoke(key: CatalogItem): CharSequence {
        return key.catalogItemId.toString()
    }
}
