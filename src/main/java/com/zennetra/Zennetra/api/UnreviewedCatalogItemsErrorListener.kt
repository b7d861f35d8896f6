/*
 * Relays an error from the unreviewed catalog items request, null included, unchanged to the
 * failure listener of the page callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.util.ReviewTools

class UnreviewedCatalogItemsErrorListener(private val listener: RequestCallback<ReviewTools.UserReviewsPage>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
