/*
 * Sends a brands request error, null included, unchanged to the failure listener of the brands
 * callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.Brand

class HomeBrandsErrorListener(private val listener: RequestCallback<List<Brand>>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
