/*
 * Hands the LatestReviews wrapper to the callback's success listener unchanged, with no null
 * check, so null is passed on too.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.Wrappers.LatestReviews

class UnreviewedLatestSuccessListener(private val listener: RequestCallback<LatestReviews>) : RequestCallback.SuccessListener<LatestReviews> {
    override fun onSuccess(reviews: LatestReviews?) {
        listener.success.onSuccess(reviews)
    }
}
