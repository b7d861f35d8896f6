/*
 * Forwards any API error, including null, unchanged to the wrapped callback's failure listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.User

class UpdateUserDisplayNameError(private val listener: ZennetraAPI.RequestCallback<User>) : ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(e: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(e)
    }
}
