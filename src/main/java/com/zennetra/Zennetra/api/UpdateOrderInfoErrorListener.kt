/*
 * Passes an order update error, null included, unchanged to the failure listener of the UserOrder
 * callback it wraps.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.Wrappers.UserOrder

class UpdateOrderInfoErrorListener(private val listener: RequestCallback<UserOrder>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
