/*
 * Turns an available delivery type into an integer fulfillment aggregation code. Each subclass
 * carries a fixed default code, and the companion picks one by testing OrderTools predicates in a
 * fixed priority order, returning only the number.
 */
package com.zennetra.Zennetra.util

sealed class FulfillmentAggregationType {

    abstract val value: Int

    data class OnDemandDelivery(override val value: Int = 5) : FulfillmentAggregationType()

    data class ScheduledDelivery(override val value: Int = 6) : FulfillmentAggregationType()

    data class OnDemandScheduledDelivery(override val value: Int = 7) : FulfillmentAggregationType()

    data class OnDemandShipping(override val value: Int = 17) : FulfillmentAggregationType()

    companion object {
        fun getByAvailableDeliveryType(
            mustSchedule: Boolean,
            availableDeliveryType: Int
        ): Int {
            // Order matters: a forced schedule without shipping wins first (6), then on-demand
            // plus scheduled plus delivery (7), then on-demand plus delivery (5). Everything else
            // falls to 17, including mustSchedule true when shipping is available.
            return if (mustSchedule && !OrderTools.containsShipping(availableDeliveryType)) {
                ScheduledDelivery().value
            } else if (OrderTools.containsOnDemand(availableDeliveryType) && OrderTools.containsScheduled(availableDeliveryType) && OrderTools.containsDelivery(availableDeliveryType)) {
                OnDemandScheduledDelivery().value
            } else if (OrderTools.containsOnDemand(availableDeliveryType) && OrderTools.containsDelivery(availableDeliveryType)) {
                OnDemandDelivery().value
            } else {
                OnDemandShipping().value
            }
        }
    }
}
