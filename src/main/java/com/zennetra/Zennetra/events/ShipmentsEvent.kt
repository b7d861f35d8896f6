/*
 * ApiResponse carrying a list of shipments, which may be empty.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.Shipment

class ShipmentsEvent(val shipments: List<Shipment>) : ApiResponse()
