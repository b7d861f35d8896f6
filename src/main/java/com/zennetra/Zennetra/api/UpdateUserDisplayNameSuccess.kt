/*
 * Unwraps the user from a user-info response, stores it with setUserAndSync before notifying the
 * success listener, and turns a null response or user into a "null response" error.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.User

class UpdateUserDisplayNameSuccess(private val listener: ZennetraAPI.RequestCallback<User>) : ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.UserInfo> {
    override fun onSuccess(resp: ZennetraAPI.Wrappers.UserInfo?) {
        val user = resp?.user
        if (user != null) {
            App.getInstance().setUserAndSync(user)
            listener.success.onSuccess(user)
        } else {
            listener.failure.onError(ZennetraAPI.ZennetraError("null response"))
        }
    }
}
