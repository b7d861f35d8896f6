/*
 * A data class pairing a UPC string with a catalog item; both are nullable and reassignable.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CatalogItem

data class UpcSearchItemReturnedEvent(
    var upc: String?,
    var item: CatalogItem?
)
