/*
 * Sends the page of unreviewed items to the success listener unchanged, with no null check, so a
 * null page also counts as a success.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.util.ReviewTools

class UnreviewedCatalogItemsSuccessListener(private val listener: RequestCallback<ReviewTools.UserReviewsPage>) : RequestCallback.SuccessListener<ReviewTools.UserReviewsPage> {
    override fun onSuccess(page: ReviewTools.UserReviewsPage?) {
        listener.success.onSuccess(page)
    }
}
