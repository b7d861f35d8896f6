/*
 * Data-class ApiResponse with an optional CVV error, so equality compares that error.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CheckoutCvvError

data class CheckoutCvvEvent(val error: CheckoutCvvError?) : ApiResponse()
