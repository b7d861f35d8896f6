/*
 * Groups a catalog item's id, its rating summary and its individual reviews, and each nested type
 * flattens itself into an Android Parcel. ProductReviews writes the id, lets Rating write itself,
 * then writes the review count followed by each Review in turn. Its CREATOR reads in exactly that
 * order and hands off to the nested CREATORs. Rating also embeds a StarDistribution inline, so the
 * whole object is one contiguous stream with no separators.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class ProductReviews(
        val catalogItemId: Int,
        val rating: Rating,
        val reviews: List<Review>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(catalogItemId)
        rating.writeToParcel(out, flags)
        // The size goes before the items so the reader knows how many Review blocks follow; an
        // empty list writes only 0.
        out.writeInt(reviews.size)
        for (review in reviews) {
            review.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProductReviews> = object : Parcelable.Creator<ProductReviews> {
            override fun createFromParcel(parcel: Parcel): ProductReviews {
                val catalogItemId = parcel.readInt()
                val rating = Rating.CREATOR.createFromParcel(parcel)
                val reviewsSize = parcel.readInt()
                // Reviews are rebuilt from the count written earlier. A count of 3, for example,
                // reads three consecutive Review blocks, and each block must consume exactly what
                // writeToParcel produced or every later read drifts.
                val reviews = ArrayList<Review>(reviewsSize)
                for (i in 0 until reviewsSize)
                    reviews.add(Review.CREATOR.createFromParcel(parcel))
                return ProductReviews(catalogItemId, rating, reviews)
            }

            override fun newArray(size: Int): Array<ProductReviews?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Rating(
            val count: Int,
            val average: Double,
            val distribution: StarDistribution
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(count)
            out.writeDouble(average)
            // The distribution is written last, so Rating's CREATOR reads count and average first
            // and then passes the parcel to StarDistribution.
            distribution.writeToParcel(out, flags)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Rating> = object : Parcelable.Creator<Rating> {
                override fun createFromParcel(parcel: Parcel): Rating {
                    return Rating(
                            count = parcel.readInt(),
                            average = parcel.readDouble(),
                            distribution = StarDistribution.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<Rating?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Review(
            val title: String?,
            val content: String?,
            val name: String?,
            val score: Int?,
            val date: String,
            val verified_buyer: Boolean,
            val source: String?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(content)
            out.writeString(name)
            // The nullable score takes a 0/1 presence flag before its value, while the strings
            // rely on writeString to carry null.
            if (score == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                score?.let { out.writeInt(it) }
            }
            out.writeString(date)
            // The boolean is stored as an int, 1 for true and 0 for false, and the reader treats
            // any non-zero value as true.
            out.writeInt(if (verified_buyer) 1 else 0)
            out.writeString(source)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Review> = object : Parcelable.Creator<Review> {
                override fun createFromParcel(parcel: Parcel): Review {
                    // date is non-null in this type, so a parcel written by writeToParcel always
                    // holds a string here, and the non-null assertion on its read holds.
                    return Review(
                            title = parcel.readString(),
                            content = parcel.readString(),
                            name = parcel.readString(),
                            score = if (parcel.readInt() == 0) null else parcel.readInt(),
                            date = parcel.readString()!!,
                            verified_buyer = parcel.readInt() != 0,
                            source = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<Review?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
