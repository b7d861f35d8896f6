/*
 * Takes the brand list out of a Brands wrapper for the callback, giving an empty list when the
 * wrapper or its list is null.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.Wrappers.Brands
import com.zennetra.Zennetra.model.Brand

class HomeBrandsSuccessListener(private val listener: RequestCallback<List<Brand>>) : RequestCallback.SuccessListener<Brands> {
    override fun onSuccess(brands: Brands?) {
        listener.success.onSuccess(brands?.brands ?: listOf())
    }
}
