/*
 * Holds a shipping time estimate, whether shipping is available now and an optional first
 * DeliveryWindow. The estimate string comes first in the parcel, followed by the same 1/0
 * availability int and window-presence marker that InfoDelivery and InfoPickup use.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InfoShipping(
        @SerializedName("time_estimate") var timeEstimate: String?,
        @SerializedName("available_now") var availableNow: Boolean,
        @SerializedName("first_window") var firstWindow: DeliveryWindow?
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<InfoShipping> = object : Parcelable.Creator<InfoShipping> {
                        override fun createFromParcel(parcel: Parcel): InfoShipping {
                                return InfoShipping(parcel)
                        }

                        override fun newArray(size: Int): Array<InfoShipping?> {
                                return arrayOfNulls(size)
                        }
                }
        }

        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else DeliveryWindow.CREATOR.createFromParcel(parcel)
        ) {
        }

        /**
         * Parcel's string methods write a null timeEstimate and read it back as null, so only
         * firstWindow needs its own presence marker. The window's fields are appended only when
         * that marker is 1.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(timeEstimate)
                parcel.writeInt(if (availableNow) 1 else 0)
                if (firstWindow == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        firstWindow?.writeToParcel(parcel, flags)
                }
        }

        override fun describeContents(): Int {
                return 0
        }
}
