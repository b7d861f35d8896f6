/*
 * Holds review models and helpers that draw rating summaries into Android views. Gson-annotated,
 * parcelable data classes carry a page of a user's reviews. The companion object turns a
 * ProductReviews.Rating or a plain Double average into text and star images. updateStarRatingView
 * fills five star ImageViews and hands the one partly filled star to setStarResource, which picks
 * empty, half or filled art from the fraction. The star drawables are loaded once, when the
 * companion object is first used, so App.getInstance() must already return the running application
 * by then.
 */
package com.zennetra.Zennetra.util

import android.os.Parcelable
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.review.type.ReviewSort
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.events.ApiResponse
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ProductReviews
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

class ReviewTools {
    /**
     * Event that carries only the index of a review tab, delivered through the same ApiResponse
     * type as network results.
     */
    class ReviewTabEvent(val tab: Int) : ApiResponse()

    /**
     * Each option pairs the label shown to the user with the ReviewSort value used for the query.
     */
    enum class Sort(val displayName: String, val type: ReviewSort) {
        NEWEST("Newest", ReviewSort.DATE),
        HIGHEST_RATING("Highest Rating", ReviewSort.RATING_DESC),
        LOWEST_RATING("Lowest Rating", ReviewSort.RATING_ASC)
    }

    /**
     * Field names follow the JSON keys in SerializedName. Parcelize generates the Parcelable code,
     * so every property type, CatalogItem included, must itself be parcelable. The list properties
     * are nullable, so readers should treat null like an empty list.
     */
    @Parcelize
    data class UserReviewsPage(
        @SerializedName("catalog_items") val catalogItems: List<CatalogItem>? = emptyList(),
        @SerializedName("reviews") val reviews: List<UserReview>? = emptyList(),
        @SerializedName("page") val page: Int,
        @SerializedName("per_page") val perPage: Int,
        @SerializedName("total") val total: Int
    ) : Parcelable


    /**
     * One review from the reviews list. reviewableId, rating and verifiedBuyer have no defaults,
     * so they must be supplied when an instance is built from Kotlin.
     */
    @Parcelize
    data class UserReview(
        @SerializedName("uuid") val uuid: String? = null,
        @SerializedName("status") val status: String? = null,
        @SerializedName("reviewable_type") val reviewableType: String? = null,
        @SerializedName("reviewable_id") val reviewableId: Int,
        @SerializedName("title") val title: String? = null,
        @SerializedName("rating") val rating: Int,
        @SerializedName("rating_type") val ratingType: String? = null,
        @SerializedName("body") val body: String? = null,
        @SerializedName("created_at") val createdAt: String? = null,
        @SerializedName("verified_buyer") val verifiedBuyer: Boolean,
        @SerializedName("reviewable") val reviewable: CatalogItem? = null,
    ) : Parcelable

    companion object {
        /**
         * Returns five whole percentages, ordered from five stars down to one. Each share is cut
         * down by integer division, so the five can add up to less than 100: with count 7 and
         * fives 3, 300 / 7 gives 42.
         */
        @JvmStatic
        fun getStarPercentages(rating: ProductReviews.Rating): List<Int> {
            val percentages = ArrayList<Int>()
            // A zero count would divide by zero, so that case returns five zeros instead and the
            // list length stays fixed at five.
            if (rating.count > 0) {
                percentages.add(rating.distribution.fives * 100 / rating.count)
                percentages.add(rating.distribution.fours * 100 / rating.count)
                percentages.add(rating.distribution.threes * 100 / rating.count)
                percentages.add(rating.distribution.twos * 100 / rating.count)
                percentages.add(rating.distribution.ones * 100 / rating.count)
            } else {
                repeat(5) {
                    percentages.add(0)
                }
            }
            return percentages
        }

        /**
         * Builds one line holding the average and a pluralized review count, chooses the big or
         * normal template string, and writes the line into textView.
         */
        @JvmStatic
        fun updateReviewTotalView(
            textView: TextView,
            rating: ProductReviews.Rating,
            shouldUseBigTextLine: Boolean,
        ) {
            // The average goes through Tools.roundPrecision with 1 before it becomes a string. The
            // count is passed twice to getQuantityString: once to choose the plural form and once
            // as the format argument.
            val reviewLine =
                App.getInstance().getString(
                    if (shouldUseBigTextLine) {
                        R.string.total_review_line_big
                    } else {
                        R.string.total_review_line
                    },
                    Tools.roundPrecision(rating.average, 1).toString(),
                    App.getInstance().resources
                        .getQuantityString(R.plurals.total_reviews, rating.count, rating.count),
                )
            // Html.fromHtml renders any markup in the template strings as styled text rather than
            // literal tags.
            textView.text = Html.fromHtml(reviewLine)
        }

        /**
         * Shows a five-star row inside layout for a rating on the 0 to 5 scale, with an optional
         * review count. When shouldRightAlignStars is true, it uses the browse variants of the
         * star art.
         */
        @JvmStatic
        @JvmOverloads
        fun updateStarRatingView(
            layout: View,
            rating: Double,
            shouldRightAlignStars: Boolean = false,
            reviewCount: Int = 0
        ) {
            // Both terms are zero only for a rating of exactly zero, which hides the whole row.
            // The star branches below still run for that rating.
            if (rating.toInt() == 0 && (rating - rating.toInt()) == 0.0) {
                layout.visibility = View.GONE
            } else {
                layout.visibility = View.VISIBLE
            }

            // A count of zero or less hides the count text instead of showing "0".
            if (reviewCount > 0) {
                layout.findViewById<TextView?>(ResourceIds.reviewCountText)?.text = reviewCount.toString()
                layout.findViewById<TextView>(ResourceIds.reviewCountText).visibility = View.VISIBLE
            } else {
                layout.findViewById<TextView>(ResourceIds.reviewCountText).visibility = View.GONE
            }

            val starEmptyDrawable = if (shouldRightAlignStars) starEmptyBrowse else starEmpty
            val starFilledDrawable = if (shouldRightAlignStars) starFilledBrowse else starFilled

            // Branch order matters because the closed ranges share their end points. Without its
            // own branch, 5.0 would fall into 4.0..5.0 and its fraction of 0 would leave the fifth
            // star empty. A whole value such as 3.0 lands in 3.0..4.0, giving three filled stars
            // and an empty fourth. A rating above 5 or below 0 matches no branch and leaves the
            // images unchanged.
            when {
                rating == 5.0 -> {
                    layout.findViewById<ImageView>(ResourceIds.star1)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star2)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star3)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star4)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star5)
                        .setImageDrawable(starFilledDrawable)
                }
                // Four stars are full and the fifth depends on the fraction: 4.5 gives a half
                // star, 4.8 a filled one.
                rating in 4.0..5.0 -> {
                    layout.findViewById<ImageView>(ResourceIds.star1)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star2)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star3)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star4)
                        .setImageDrawable(starFilledDrawable)
                    setStarResource(layout.findViewById(ResourceIds.star5),
                        rating - rating.toInt(), shouldRightAlignStars)
                }
                // Example: 3.6 fills three stars, the fraction 0.6 makes the fourth a half star,
                // and the fifth stays empty.
                rating in 3.0..4.0 -> {
                    layout.findViewById<ImageView>(ResourceIds.star1)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star2)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star3)
                        .setImageDrawable(starFilledDrawable)
                    setStarResource(layout.findViewById(ResourceIds.star4),
                        rating - rating.toInt(), shouldRightAlignStars)
                    layout.findViewById<ImageView>(ResourceIds.star5)
                        .setImageDrawable(starEmptyDrawable)
                }
                rating in 2.0..3.0 -> {
                    layout.findViewById<ImageView>(ResourceIds.star1)
                        .setImageDrawable(starFilledDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star2)
                        .setImageDrawable(starFilledDrawable)
                    setStarResource(layout.findViewById(ResourceIds.star3),
                        rating - rating.toInt(), shouldRightAlignStars)
                    layout.findViewById<ImageView>(ResourceIds.star4)
                        .setImageDrawable(starEmptyDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star5)
                        .setImageDrawable(starEmptyDrawable)
                }
                rating in 1.0..2.0 -> {
                    layout.findViewById<ImageView>(ResourceIds.star1)
                        .setImageDrawable(starFilledDrawable)
                    setStarResource(layout.findViewById(ResourceIds.star2),
                        rating - rating.toInt(), shouldRightAlignStars)
                    layout.findViewById<ImageView>(ResourceIds.star3)
                        .setImageDrawable(starEmptyDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star4)
                        .setImageDrawable(starEmptyDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star5)
                        .setImageDrawable(starEmptyDrawable)
                }
                // For 0.0 the fraction is 0, so the first star is set to empty while the row is
                // hidden.
                rating in 0.0..1.0 -> {
                    setStarResource(layout.findViewById(ResourceIds.star1),
                        rating - rating.toInt(), shouldRightAlignStars)
                    layout.findViewById<ImageView>(ResourceIds.star2)
                        .setImageDrawable(starEmptyDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star3)
                        .setImageDrawable(starEmptyDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star4)
                        .setImageDrawable(starEmptyDrawable)
                    layout.findViewById<ImageView>(ResourceIds.star5)
                        .setImageDrawable(starEmptyDrawable)
                }
            }
        }

        /**
         * Sets one star from the fractional part of a rating. Values above 1 or below 0 make it
         * return without touching the view.
         */
        private fun setStarResource(
            imageView: ImageView,
            percentage: Double,
            shouldRightAlignStars: Boolean
        ) {
            val starEmptyDrawable = if (shouldRightAlignStars) starEmptyBrowse else starEmpty
            val starHalfDrawable = if (shouldRightAlignStars) starHalfBrowse else starHalf
            val starFilledDrawable = if (shouldRightAlignStars) starFilledBrowse else starFilled

            // The closed ranges overlap at 0.3 and 0.7, and the first match wins, so exactly 0.3
            // gives an empty star and exactly 0.7 a half star.
            val result = when (percentage) {
                in 0.0..0.3 -> starEmptyDrawable
                in 0.3..0.7 -> starHalfDrawable
                in 0.7..1.0 -> starFilledDrawable
                else -> return
            }
            imageView.setImageDrawable(result)
        }

        /**
         * These drawables are fetched once, and the same instances are handed to every star
         * ImageView.
         */
        private val starEmpty = ContextCompat.getDrawable(App.getInstance(), R.drawable.star_empty)
        private val starHalf = ContextCompat.getDrawable(App.getInstance(), R.drawable.star_half)
        private val starFilled = ContextCompat.getDrawable(App.getInstance(), R.drawable.star_filled)
        private val starEmptyBrowse =
            ContextCompat.getDrawable(App.getInstance(), R.drawable.star_empty_browse)
        private val starHalfBrowse =
            ContextCompat.getDrawable(App.getInstance(), R.drawable.star_half_browse)
        private val starFilledBrowse =
            ContextCompat.getDrawable(App.getInstance(), R.drawable.star_filled_browse)

        /**
         * const val values are inlined at compile time, and Java code sees them as static fields
         * of ReviewTools.
         */
        const val MINIMUM_NUM_REVIEWS = 5

        const val MAXIMUM_NUM_REVIEWS = 150
    }
}
