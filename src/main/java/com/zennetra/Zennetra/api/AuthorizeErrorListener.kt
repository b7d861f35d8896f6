/*
 * Relays an authorization request error, null included, unchanged to the wrapped callback's
 * failure listener.
 */
package com.zennetra.Zennetra.api

class AuthorizeErrorListener(private val listener: ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.Token>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
