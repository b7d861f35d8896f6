/*
 * Records a minimum and a maximum value for one delivery type.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.DeliveryType

class DeliveryLimit(val deliveryType: DeliveryType, val minimum: Int, val maximum: Int)
