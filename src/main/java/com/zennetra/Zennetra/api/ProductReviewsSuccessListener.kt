/*
 * Turns the reviews query result for one catalog item into a ProductReviews value for the
 * callback. When the result holds a review collection, its rating count, its average and its
 * per-star distribution are copied over, along with each review's fields. Otherwise a zero rating
 * with no reviews is sent. The failure listener is never called here, so even a null query result
 * reaches success.
 */
package com.zennetra.Zennetra.api

import app.reviews.ReviewsQuery
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.ProductReviews
import com.zennetra.Zennetra.model.StarDistribution

/**
 * The catalog item id is not read from the response; it is set on whichever result gets sent.
 */
class ProductReviewsSuccessListener(
    private val catalogItemId: Int,
    private val listener: RequestCallback<ProductReviews>
) : RequestCallback.SuccessListener<ReviewsQuery.Data> {
    override fun onSuccess(data: ReviewsQuery.Data?) {
        // Null when either the data or its reviewCollection is null, and both cases take the empty
        // branch.
        val collection = data?.reviewCollection

        if (collection != null) {
            // Star counts go in from one up to five; each review's date is passed on as its
            // toString text.
            listener.success.onSuccess(ProductReviews(
                catalogItemId,
                ProductReviews.Rating(
                    collection.rating.count,
                    collection.rating.average,
                    StarDistribution(
                        collection.rating.distribution.point1,
                        collection.rating.distribution.point2,
                        collection.rating.distribution.point3,
                        collection.rating.distribution.point4,
                        collection.rating.distribution.point5
                    )
                ),
                collection.reviews.map { item ->
                    ProductReviews.Review(
                        item.fragments.review.title,
                        item.fragments.review.body,
                        item.fragments.review.displayName,
                        item.fragments.review.rating,
                        item.fragments.review.createdAt.toString(),
                        item.fragments.review.verifiedBuyer,
                        item.fragments.review.source
                    )
                }
            ))
        } else {
            // No reviews yet: report an empty rating
            listener.success.onSuccess(ProductReviews(
                catalogItemId,
                ProductReviews.Rating(
                    0,
                    0.0,
                    StarDistribution(
                        0,
                        0,
                        0,
                        0,
                        0
                    )
                ),
                listOf()
            ))
        }
    }
}
