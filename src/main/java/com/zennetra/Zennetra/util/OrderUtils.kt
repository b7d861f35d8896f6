package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.activities.productdetail.ProductDetailItem

object OrderUtils {

  fun pushShippingAvailableStoresToBottom(
    availableStores: List<ProductDetailItem>
  ): List<ProductDetailItem> {
    // Non-Available items pass -1 to containsShipping and land in whichever group that picks.
    val availableStoresWithShipping = availableStores.filter {
      (it as? ProductDetailItem.Available)
        ?.availability
        ?.availableDeliveryTypes
        .let { deliveryType -> OrderTools.containsShipping(deliveryType ?: -1) }
    }
    val availableStoresWithoutShipping = availableStores.filter {
      (it as? ProductDetailItem.Available)
        ?.availability
        ?.availableDeliveryTypes
        .let { deliveryType -> !OrderTools.containsShipping(deliveryType ?: -1) }
    }
    // The predicates are negations, so each item appears once, keeping its relative order.
    return availableStoresWithoutShipping + availableStoresWithShipping
  }
}
