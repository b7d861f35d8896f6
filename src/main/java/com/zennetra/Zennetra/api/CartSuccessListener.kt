/*
 * Passes a cart response, null included, straight to the wrapped callback's success listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.CartResponse

class CartSuccessListener(private val listener: ZennetraAPI.RequestCallback<CartResponse>): ZennetraAPI.RequestCallback.SuccessListener<CartResponse> {
    override fun onSuccess(data: CartResponse?) {
        listener.success.onSuccess(data)
    }
}
