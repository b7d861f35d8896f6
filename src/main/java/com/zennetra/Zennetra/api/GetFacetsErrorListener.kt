/*
 * Passes a facets request error, null included, straight on to the failure listener of the facets
 * callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.CatalogResponse

class GetFacetsErrorListener(private val facetsListener: RequestCallback<CatalogResponse>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        facetsListener.failure.onError(e)
    }
}
