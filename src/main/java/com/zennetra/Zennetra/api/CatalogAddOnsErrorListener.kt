/*
 * Relays a catalog add-ons request error, null included, unchanged to the wrapped callback's
 * failure listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.CatalogResponse

class CatalogAddOnsErrorListener(private val listener: ZennetraAPI.RequestCallback<CatalogResponse>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
