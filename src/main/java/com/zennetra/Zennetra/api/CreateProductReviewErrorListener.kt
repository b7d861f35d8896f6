/*
 * Relays a product review creation error, null included, unchanged to the wrapped failure
 * listener.
 */
package com.zennetra.Zennetra.api

class CreateProductReviewErrorListener(private val listener: ZennetraAPI.RequestCallback<String>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
