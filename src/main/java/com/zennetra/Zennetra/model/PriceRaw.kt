/*
 * Minimum and maximum prices as doubles, written to a parcel as min then max. CREATOR reads them
 * back in the same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class PriceRaw(
        var min: Double = 0.0,
        var max: Double = 0.0
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(min)
        out.writeDouble(max)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceRaw> = object : Parcelable.Creator<PriceRaw> {
            override fun createFromParcel(parcel: Parcel): PriceRaw {
                // Named arguments are evaluated left to right, so min receives the first double.
                return PriceRaw(min = parcel.readDouble(), max = parcel.readDouble())
            }

            override fun newArray(size: Int): Array<PriceRaw?> {
                return arrayOfNulls(size)
            }
        }
    }
}
