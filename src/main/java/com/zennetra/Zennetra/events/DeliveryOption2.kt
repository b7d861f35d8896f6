/*
 * Pairs a fulfillment delivery type with an expedited flag that defaults to false.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.DeliveryType

class DeliveryOption2(val fulFillmentType: DeliveryType, val expedited: Boolean = false)
