/*
 * Wraps a single delivery type in a type of its own.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.DeliveryType

class DeliveryTypeWrapper(val deliveryType: DeliveryType)
