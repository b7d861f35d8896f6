/*
 * Passes a catalog shelves response, null included, straight to the wrapped callback's success
 * listener without processing.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.ShelvesResponse

class CatalogShelvesSuccessListener(private val listener: ZennetraAPI.RequestCallback<ShelvesResponse>): ZennetraAPI.RequestCallback.SuccessListener<ShelvesResponse> {
    override fun onSuccess(data: ShelvesResponse?) {
        listener.success.onSuccess(data)
    }
}
