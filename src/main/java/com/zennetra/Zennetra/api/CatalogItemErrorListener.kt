/*
 * Forwards a catalog item error after replacing its message with the item ID, letting the failure
 * handler identify the item; a null error passes through unchanged.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.CatalogItem

class CatalogItemErrorListener(private val catalogItemId: Int,
                               private val catalogItemListener: ZennetraAPI.RequestCallback<CatalogItem>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        error?.apply { message = "$catalogItemId" }
        catalogItemListener.failure.onError(error)
    }
}
