/*
 * Holds one filter parameter, either a key with a string value or a key with numeric min and max
 * bounds, and parcels it for passing between Android components. The secondary constructors
 * translate facet keys into parameter keys before storing them. The primary constructor and
 * CREATOR store keys as given.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class FacetIntent(
        var key: String = "",
        var value: String = "",
        var min: Double? = 0.0,
        var max: Double? = 0.0
) : Parcelable {

    /**
     * min and max keep their primary-constructor default of 0.0, not null, so a value-only intent
     * still parcels both bounds as present.
     */
    constructor(key: String, value: String) : this() {
        this.key = convertToParamKey(key)
        this.value = value
    }

    constructor(key: String, min: Double?, max: Double?) : this() {
        this.key = convertToParamKey(key)
        this.min = min
        this.max = max
    }

    /**
     * Maps short keys and their percent-encoded bracket forms to one parameter name: "c" and
     * "c%5B%5D" both give "cid", while "p%5Bmin%5D" gives "p_min". Unknown keys pass through
     * unchanged.
     */
    private fun convertToParamKey(facetKey: String): String {
        return when (facetKey) {
            "c" -> "cid"
            "b" -> "bid"
            "s" -> "sid"
            "t" -> "tid"
            "p%5Bmin%5D" -> "p_min"
            "p%5Bmax%5D" -> "p_max"
            "b%5B%5D" -> "bid"
            "c%5B%5D" -> "cid"
            "s%5B%5D" -> "sid"
            "t%5B%5D" -> "tid"
            else -> facetKey
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes key and value, then a flag and a double for each of min and max. createFromParcel
     * reads them in the same order through the primary constructor, so stored keys are not mapped
     * again.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeString(value)
        if (min == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(min!!)
        }
        if (max == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(max!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacetIntent> = object : Parcelable.Creator<FacetIntent> {
            override fun createFromParcel(`in`: Parcel): FacetIntent {
                return FacetIntent(`in`.readString(),
                        `in`.readString(),
                        if (`in`.readInt() == 0) null else `in`.readDouble(),
                        if (`in`.readInt() == 0) null else `in`.readDouble())
            }

            override fun newArray(size: Int): Array<FacetIntent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
