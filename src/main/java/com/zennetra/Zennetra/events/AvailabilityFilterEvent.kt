/*
 * Bundles a delivery type, an unfiltered list of availabilities, a catalog item id and a count
 * into an ApiResponse.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.DeliveryType

class AvailabilityFilterEvent(val deliveryType: DeliveryType,
                              val unfilteredAvailabilities: List<Availability>,
                              val catalogItemId: String, val count: Int) : ApiResponse()
