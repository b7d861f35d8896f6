/*
 * Relays a checkout request error, null included, unchanged to the wrapped callback's failure
 * listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.Order

class CheckoutErrorListener(private val listener: ZennetraAPI.RequestCallback<Order>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
