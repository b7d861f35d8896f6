/*
 * Forwards an error from the latest unreviewed request, null included, unchanged to the failure
 * listener of the LatestReviews callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.Wrappers.LatestReviews

class UnreviewedLatestErrorListener(private val listener: RequestCallback<LatestReviews>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
