/*
 * Relays any orders request error, null included, to the caller's failure listener.
 */
package com.zennetra.Zennetra.api

class UserOrdersError(private val listener: ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.UserOrders>) : ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(e: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(e)
    }
}
