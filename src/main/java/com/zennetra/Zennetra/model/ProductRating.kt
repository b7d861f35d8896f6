/*
 * Carries a product's average rating, its rating count and a per-star breakdown, filled by Gson
 * and passed on as a Parcelable. Any field may be null, so writeToParcel writes an int flag before
 * each one, 0 for null and 1 for present, and the CREATOR reads that flag before reading the
 * value.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductRating(
        @SerializedName("rating")
        var rating: Double? = 0.0,
        @SerializedName("rating_count")
        var ratingCount: Int? = 0,
        @SerializedName("rating_dist")
        var ratingDistribution: StarDistribution?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (rating == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            rating?.let { out.writeDouble(it) }
        }

        if (ratingCount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            ratingCount?.let { out.writeInt(it) }
        }

        if (ratingDistribution == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // StarDistribution writes its own fields inline at this point, so the reader must give
            // the same parcel position to StarDistribution.CREATOR.
            ratingDistribution?.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProductRating> = object : Parcelable.Creator<ProductRating> {
            override fun createFromParcel(parcel: Parcel): ProductRating {
                // Named arguments are evaluated in written order, so each flag read is followed at
                // once by its value. For example, flag 1 then 4.5 gives rating 4.5, while flag 0
                // gives null and reads no value.
                return ProductRating(
                        rating = if (parcel.readInt() == 0) null else parcel.readDouble(),
                        ratingCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                        ratingDistribution = if (parcel.readInt() == 0) null else StarDistribution.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ProductRating?> {
                return arrayOfNulls(size)
            }
        }
    }
}
