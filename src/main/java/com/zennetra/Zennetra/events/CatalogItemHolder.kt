/*
 * Wraps a single catalog item in a type of its own.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CatalogItem

class CatalogItemHolder(val catalogItem: CatalogItem)
