/*
 * Passes a catalog add-ons response, null included, straight to the wrapped callback's success
 * listener without any processing.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.CatalogResponse

class CatalogAddOnsSuccessListener(private val listener: ZennetraAPI.RequestCallback<CatalogResponse>): ZennetraAPI.RequestCallback.SuccessListener<CatalogResponse> {
    override fun onSuccess(data: CatalogResponse?) {
        listener.success.onSuccess(data)
    }
}
