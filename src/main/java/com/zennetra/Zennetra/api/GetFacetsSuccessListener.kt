/*
 * Fills in a facets response with the search query and the address coordinates, sets up its facets
 * and stores its sticky facets on the app instance. It then hands the response to the facets
 * callback. A null response is reported as an error instead.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogResponse

class GetFacetsSuccessListener(
    private val searchQuery: String?,
    private val address: Address?,
    private val facetsListener: RequestCallback<CatalogResponse>
) : RequestCallback.SuccessListener<CatalogResponse> {
    override fun onSuccess(response: CatalogResponse?) {
        if (response != null) {
            response.searchQuery = searchQuery
            if (address != null) {
                response.latitude = address.latitude
                response.longitude = address.longitude
            }
            // Runs before stickyFacets is read, so the app gets the value left after this call.
            response.initializeFacets()
            App.getInstance().setFacets(response.stickyFacets)
            facetsListener.success.onSuccess(response)
        } else {
            facetsListener.failure.onError(ZennetraError("Null facet response"))
        }
    }
}
