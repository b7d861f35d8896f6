/*
 * Passes a checkout order, null included, straight to the wrapped callback's success listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.Order

class CheckoutSuccessListener(private val listener: ZennetraAPI.RequestCallback<Order>): ZennetraAPI.RequestCallback.SuccessListener<Order> {
    override fun onSuccess(data: Order?) {
        listener.success.onSuccess(data)
    }
}
