/*
 * Relays a catalog shelves request error, null included, unchanged to the wrapped callback's
 * failure listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.ShelvesResponse

class CatalogShelvesErrorListener(private val listener: ZennetraAPI.RequestCallback<ShelvesResponse>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
