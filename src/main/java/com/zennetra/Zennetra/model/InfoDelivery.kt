/*
 * Describes delivery: the raw fee, whether delivery is available now, and an optional first
 * DeliveryWindow. It is parceled as a double, then a 1/0 availability int, then a presence marker
 * that is followed by the window's own fields when a window exists. The parcel constructor reads
 * these back in exactly that order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InfoDelivery(
        @SerializedName("delivery_fee_raw") var deliveryFeeRaw: Double,
        @SerializedName("available_now") var availableNow: Boolean = true,
        @SerializedName("first_window") var firstWindow: DeliveryWindow?
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<InfoDelivery> = object : Parcelable.Creator<InfoDelivery> {
                        override fun createFromParcel(parcel: Parcel): InfoDelivery {
                                return InfoDelivery(parcel)
                        }

                        override fun newArray(size: Int): Array<InfoDelivery?> {
                                return arrayOfNulls(size)
                        }
                }
        }

        /**
         * The marker is read before DeliveryWindow.CREATOR runs, so the window's fields start
         * right after it. For example, with availableNow true and no window, the parcel holds the
         * fee, then 1, then 0.
         */
        constructor(parcel: Parcel) : this(
                parcel.readDouble(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else DeliveryWindow.CREATOR.createFromParcel(parcel)
) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeDouble(deliveryFeeRaw)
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
