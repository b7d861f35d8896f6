/*
 * Carries a numeric distance with its units and a display label, parcelled as a double followed by
 * two nullable strings.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

/**
 * data class for a store distance
 */
data class StoreDistance(var value: Double = 0.0,
                         var units: String? = null,
                         var label: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(value)
        parcel.writeString(units)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreDistance> {
        override fun createFromParcel(parcel: Parcel): StoreDistance {
            // The reads follow the write order of value, units, then label, so a null units or
            // label comes back as null in the same slot.
            return StoreDistance(
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<StoreDistance?> {
            return arrayOfNulls(size)
        }
    }
}
