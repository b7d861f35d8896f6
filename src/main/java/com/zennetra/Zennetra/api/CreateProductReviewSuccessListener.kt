/*
 * Turns a review mutation result into a callback outcome: a non-null createOrUpdateReview reports
 * success with an empty string, and a missing one reports a null response failure.
 */
package com.zennetra.Zennetra.api

import app.reviews.CreateReviewMutation

class CreateProductReviewSuccessListener(private val listener: ZennetraAPI.RequestCallback<String>): ZennetraAPI.RequestCallback.SuccessListener<CreateReviewMutation.Data> {
    override fun onSuccess(data: CreateReviewMutation.Data?) {
        if (data?.createOrUpdateReview != null) {
            listener.success.onSuccess("")
        } else {
            listener.failure.onError(ZennetraAPI.ZennetraError("Error creating review: null response"))
        }
    }
}
