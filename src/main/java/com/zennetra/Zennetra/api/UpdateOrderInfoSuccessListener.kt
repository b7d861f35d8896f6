/*
 * Passes the UserOrder result unchanged, null included, to the success listener of the wrapped
 * callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.Wrappers.UserOrder

class UpdateOrderInfoSuccessListener(private val listener: RequestCallback<UserOrder>) : RequestCallback.SuccessListener<UserOrder> {
    override fun onSuccess(response: UserOrder?) {
        listener.success.onSuccess(response)
    }
}
