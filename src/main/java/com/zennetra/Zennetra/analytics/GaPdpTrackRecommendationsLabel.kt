/*
 * A function object that maps a CatalogItem to the string form of its catalogItemId, usable
 * wherever a (CatalogItem) -> String is expected.
 */
package com.zennetra.Zennetra.analytics

import com.zennetra.Zennetra.model.CatalogItem

internal object GaPdpTrackRecommendationsLabel: (CatalogItem) -> String {
    override fun invoke(catalogItem: CatalogItem): String {
        return catalogItem.catalogItemId.toString()
    }
}
