/*
 * Carries one store's availability, quantity and delivery type as an ApiResponse subclass.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.DeliveryType

class AvailabilityEvent(val storeId: Int, val availablity: Availability, val quantity: Int,
                        val deliveryType: DeliveryType) : ApiResponse()
