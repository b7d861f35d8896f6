/*
 * Holds whether pickup is available now and an optional first DeliveryWindow, parceled like
 * InfoDelivery but without a fee. The layout is a 1/0 availability int, then 0 when there is no
 * window, or 1 followed by the window's own fields.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InfoPickup(
        @SerializedName("available_now") var availableNow: Boolean,
        @SerializedName("first_window") var firstWindow: DeliveryWindow?
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<InfoPickup> = object : Parcelable.Creator<InfoPickup> {
                        override fun createFromParcel(parcel: Parcel): InfoPickup {
                                return InfoPickup(parcel)
                        }

                        override fun newArray(size: Int): Array<InfoPickup?> {
                                return arrayOfNulls(size)
                        }
                }
        }

        constructor(parcel: Parcel) : this(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else DeliveryWindow.CREATOR.createFromParcel(parcel)
        ) {
        }

        /**
         * With availableNow false and a window present, the parcel gets 0, then 1, then the
         * DeliveryWindow fields. The constructor's readInt calls consume those two ints in the
         * same order, so reordering either side shifts every later read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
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
