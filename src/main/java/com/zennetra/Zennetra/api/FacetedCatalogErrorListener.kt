/*
 * Forwards any catalog request error, null included, unchanged to the failure listener of the
 * catalog items callback it was built with.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.CatalogResponse

class FacetedCatalogErrorListener(private val catalogItemsListener: RequestCallback<CatalogResponse>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        catalogItemsListener.failure.onError(e)
    }
}
