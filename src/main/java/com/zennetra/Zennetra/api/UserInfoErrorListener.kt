/*
 * Sends a user info request error, null included, unchanged to the failure listener of the User
 * callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.User

class UserInfoErrorListener(private val listener: RequestCallback<User>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
