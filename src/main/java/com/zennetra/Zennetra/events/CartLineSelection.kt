/*
 * Holds one cart line choice: an item, its variant, quantity, availability and a list of add-on
 * catalog items.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Variant

class CartLineSelection(val addOns: ArrayList<CatalogItem>, val item: CatalogItem,
                        val variantItem: Variant, val quantity: Int, val availability: Availability)
