/*
 * Takes the user out of a UserInfo wrapper and stores it on the app with setUserAndSync before the
 * callback's success listener gets it. A null wrapper or a null user is reported as an error
 * instead.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.Wrappers.UserInfo
import com.zennetra.Zennetra.model.User

class UserInfoSuccessListener(private val listener: RequestCallback<User>) : RequestCallback.SuccessListener<UserInfo> {
    override fun onSuccess(info: UserInfo?) {
        val user = info?.user
        if (user != null) {
            App.getInstance().setUserAndSync(user)

            listener.success.onSuccess(user)
        } else {
            listener.failure.onError(ZennetraError("null response"))
        }
    }
}
