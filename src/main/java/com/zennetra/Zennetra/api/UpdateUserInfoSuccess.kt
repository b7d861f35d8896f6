/*
 * Takes the user from the response, syncs it into the app before the success listener sees it, and
 * reports a missing response or user as a "null response" error.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.User

class UpdateUserInfoSuccess(private val listener: ZennetraAPI.RequestCallback<User>) : ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.UserInfo> {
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
