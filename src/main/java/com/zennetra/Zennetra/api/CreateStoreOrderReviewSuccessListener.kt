/*
 * Reports true on any store order review response, null included, without reading the returned
 * StoreOrder.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.StoreOrder

class CreateStoreOrderReviewSuccessListener(private val listener: ZennetraAPI.RequestCallback<Boolean>): ZennetraAPI.RequestCallback.SuccessListener<StoreOrder> {
    override fun onSuccess(data: StoreOrder?) {
        listener.success.onSuccess(true)
    }
}
