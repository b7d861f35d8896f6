/*
 * Relays a product reviews request error, null included, unchanged to the failure listener of the
 * reviews callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.ProductReviews

class ProductReviewsErrorListener(private val listener: RequestCallback<ProductReviews>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
