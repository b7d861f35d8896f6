/*
 * Pairs a store id with its total score, mapped from the store_id and total_score JSON keys, and
 * parcels them as an int followed by a double.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * data class to Store rating object
 */
data class StoreRating(
        @SerializedName("store_id")
        var storeId: Int,

        @SerializedName("total_score")
        var totalScore: Double
) : Parcelable {

    /**
     * Write to parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(storeId)
        out.writeDouble(totalScore)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreRating> {
        override fun createFromParcel(parcel: Parcel): StoreRating {
            // The int is read before the double to mirror writeToParcel; reading them in the other
            // order would misread the parcel's data.
            return StoreRating(
                    parcel.readInt(),
                    parcel.readDouble())
        }

        override fun newArray(size: Int): Array<StoreRating?> {
            return arrayOfNulls(size)
        }
    }
}
