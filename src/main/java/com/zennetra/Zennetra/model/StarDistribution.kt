/*
 * Holds how many ratings each star value from one to five received, with Gson mapping the JSON
 * keys "1" through "5" onto the fields. The counts travel through a Parcel as five ints, and
 * createFromParcel reads them back by position in the same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * data class to hold the number of ratings per star value
 */
data class StarDistribution(
        @SerializedName("1")
        val ones: Int = 0,

        @SerializedName("2")
        val twos: Int = 0,

        @SerializedName("3")
        val threes: Int = 0,

        @SerializedName("4")
        val fours: Int = 0,

        @SerializedName("5")
        val fives: Int = 0
) : Parcelable {

    /**
     * Write to parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The ints carry no names, so this order must match the constructor order used in
        // createFromParcel; swapping two writes would swap those star counts.
        out.writeInt(ones)
        out.writeInt(twos)
        out.writeInt(threes)
        out.writeInt(fours)
        out.writeInt(fives)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StarDistribution> {
        override fun createFromParcel(parcel: Parcel): StarDistribution {
            return StarDistribution(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<StarDistribution?> {
            return arrayOfNulls(size)
        }
    }
}
