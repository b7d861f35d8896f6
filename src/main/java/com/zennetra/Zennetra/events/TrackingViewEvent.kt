/*
 * A BaseEvent holding a shipment list whose reference can be reassigned after construction.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.Shipment

class TrackingViewEvent(
        var shipments: List<Shipment>
) : BaseEvent()
