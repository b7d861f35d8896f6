/*
 * Passes the orders response straight to the success listener without checks, so null can reach
 * it.
 */
package com.zennetra.Zennetra.api

class UserOrdersSuccess(private val listener: ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.UserOrders>) : ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.UserOrders> {
    override fun onSuccess(resp: ZennetraAPI.Wrappers.UserOrders?) {
        listener.success.onSuccess(resp)
    }
}
