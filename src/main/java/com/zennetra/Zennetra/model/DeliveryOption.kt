/*
 * Holds one delivery option whose fields Gson fills from JSON keys, and passes it between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must agree on field
 * order: an int type, two doubles, the tips flag as an int, then the nullable time estimate
 * string.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeliveryOption(
        @SerializedName("delivery_type") var deliveryType: Int = 0,
        @SerializedName("minimum") var minimum: Double = 0.0,
        @SerializedName("fee") var fee: Double = 0.0,
        @SerializedName("allows_tips") var allowsTips: Boolean = false,
        @SerializedName("time_estimate") var timeEstimate: String? = null): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // write type
        parcel.writeInt(deliveryType)

        // write prices
        parcel.writeDouble(minimum)
        parcel.writeDouble(fee)
        // The boolean is stored as an int, so true becomes 1; on reading, any nonzero int counts
        // as true.
        parcel.writeInt(if (allowsTips) 1 else 0)

        // write time estimate
        parcel.writeString(timeEstimate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryOption> {
        override fun createFromParcel(parcel: Parcel): DeliveryOption {
            // Reads in the order writeToParcel wrote. The first readDouble fills minimum and the
            // second fills fee, so swapping the two writes would silently swap the values.
            return DeliveryOption(parcel.readInt(), parcel.readDouble(), parcel.readDouble(), parcel.readInt() != 0,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<DeliveryOption?> {
            return arrayOfNulls(size)
        }
    }
}
