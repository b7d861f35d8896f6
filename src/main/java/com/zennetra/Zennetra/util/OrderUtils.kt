/*
 * Reorders store display items so that available stores whose delivery types include shipping come
 * last. The original relative order is kept within each group, because filter preserves order.
 */
package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.activities.productdetail.StoreDisplayItem

object OrderUtils {

  fun pushShippingAvailableStoresToBottom(
    availableStores: List<StoreDisplayItem>
  ): List<StoreDisplayItem> {
    // Items that are not AvailableStoreItem, or that have null availability, pass -1 to
    // containsShipping. Their group therefore depends on how containsShipping treats -1.
    val availableStoresWithShipping = availableStores.filter {
      (it as? StoreDisplayItem.AvailableStoreItem)
        ?.availability
        ?.availableDeliveryTypes
        .let { deliveryType -> OrderTools.containsShipping(deliveryType ?: -1) }
    }
    val availableStoresWithoutShipping = availableStores.filter {
      (it as? StoreDisplayItem.AvailableStoreItem)
        ?.availability
        ?.availableDeliveryTypes
        .let { deliveryType -> !OrderTools.containsShipping(deliveryType ?: -1) }
    }
    // The second filter negates the first, so each item appears exactly once and the result keeps
    // the input's size.
    return availableStoresWithoutShipping + availableStoresWithShipping
  }
}
