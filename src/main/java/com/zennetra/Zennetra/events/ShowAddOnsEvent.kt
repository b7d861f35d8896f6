package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Variant

/**
 * Asks MainActivity to show the add-ons suggested for the variant just added to the cart.
 */
class ShowAddOnsEvent(
    val addOns: ArrayList<CatalogItem>,
    val variant: Variant,
    val topCategory: Int,
    val availability: Availability,
    val catalogItem: CatalogItem
) : BaseEvent()
