/*
 * Represents a Gson-mapped record for a cluster and store, holding a median price, a variance, a
 * store count and a deal flag. It can be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must agree on field order, because the Parcel stores values without
 * names.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Deal constructor(
        @SerializedName("cluster_id")
        var clusterId: Int,
        @SerializedName("median_price")
        var medianPrice: Double,
        @SerializedName("variance")
        var variance: Double,
        @SerializedName("num_stores")
        var numStores: Int,
        @SerializedName("short_description")
        var shortDescription: String?,
        @SerializedName("is_deal")
        var isDeal: Boolean,
        @SerializedName("master_item_id")
        var masterItemId: Int,
        @SerializedName("store_id")
        var storeId: Int
) : Parcelable {

    /**
     * The field order here is the contract with createFromParcel: two ints, two doubles, a string,
     * the isDeal flag as 1 or 0, then two ints.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(clusterId)
        out.writeDouble(medianPrice)
        out.writeDouble(variance)
        out.writeInt(numStores)
        out.writeString(shortDescription)
        out.writeInt(if (isDeal) 1 else 0)
        out.writeInt(masterItemId)
        out.writeInt(storeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            // Reads in the same order as writeToParcel. isDeal comes back true for any non-zero
            // int.
            override fun createFromParcel(parcel: Parcel): Deal {
                return Deal(parcel.readInt(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt())
            }

            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // requires.
            override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
        }
    }
}
