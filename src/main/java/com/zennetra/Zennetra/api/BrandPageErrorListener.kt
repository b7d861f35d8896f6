/*
 * Relays a brand page request error, null included, unchanged to the wrapped content callback's
 * failure listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.BrandContent

class BrandPageErrorListener(private val contentListener: ZennetraAPI.RequestCallback<BrandContent>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        contentListener.failure.onError(error)
    }
}
