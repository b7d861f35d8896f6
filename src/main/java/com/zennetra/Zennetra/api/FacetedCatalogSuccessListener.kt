/*
 * Prepares a catalog page response and hands it to the items callback, then starts a second
 * request for facets, but only on page one. Before the response is handed on, it gets the search
 * query of the earlier catalog. It also gets the address coordinates when an address was given. A
 * null response goes to the items failure listener instead. The facets request still runs after a
 * null response, because that step sits outside the null check.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogResponse

class FacetedCatalogSuccessListener(
    private val catalog: CatalogResponse?,
    private val address: Address?,
    private val catalogItemsListener: RequestCallback<CatalogResponse>,
    private val facetsListener: RequestCallback<CatalogResponse>?,
    private val page: Int,
    private val params: ArrayList<Pair<String, String>>,
    private val api: ZennetraAPI
) :
    RequestCallback.SuccessListener<CatalogResponse> {
    override fun onSuccess(response: CatalogResponse?) {
        if (response != null) {
            response.searchQuery = catalog?.searchQuery
            response.relatedCategories = listOf()
            if (address != null) {
                response.latitude = address.latitude
                response.longitude = address.longitude
            }
            catalogItemsListener.success.onSuccess(response)
        } else {
            catalogItemsListener.failure.onError(ZennetraError("Null items response"))
        }

        // On the first page, request the facets separately
        if (facetsListener != null && page == 1) {
            // Any earlier skip_facets pair is removed so that exactly one pair, set to false, is
            // sent. The caller's params list is changed in place.
            params.removeAll { p: Pair<String, String> -> p.first == "skip_facets" }
            params.add(Pair("skip_facets", "false"))
            api.getFacets(
                if (catalog != null) catalog.searchQuery else null,
                params,
                facetsListener
            )
        }
    }

}
