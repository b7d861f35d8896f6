/*
 * Unwraps a catalog item response, initializes the item and reports it as success.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.CatalogItem

class CatalogItemSuccessListener(private val catalogItemListener: ZennetraAPI.RequestCallback<CatalogItem>,
                                 private val catalogItemId: Int): ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.CatalogItem> {
            override fun onSuccess(item: ZennetraAPI.Wrappers.CatalogItem?) {
                item?.catalogItem?.let {it ->
                    it.initialize()
                    catalogItemListener.success.onSuccess(it)
                } ?: run {
                    // A missing wrapper or item reports failure whose message is the item ID, the
                    // same form CatalogItemErrorListener produces.
                    catalogItemListener.failure.onError(ZennetraAPI.ZennetraError("$catalogItemId"))
                }
            }
}
