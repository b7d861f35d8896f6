package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A quantity change the server made to a cart item (coded message 210, QUANTITY_ADJUSTED):
 * the item went from previous to current.
 */
data class Adjustment(
    @SerializedName("item_id")
    val itemId: Int?,
    @SerializedName("previous")
    val previous: Int,
    @SerializedName("current")
    val current: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Order must match createFromParcel: itemId (0/1 flag, then the value), previous, current.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (itemId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(itemId)
        }
        out.writeInt(previous)
        out.writeInt(current)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Adjustment> = object : Parcelable.Creator<Adjustment> {
            override fun createFromParcel(parcel: Parcel): Adjustment {
                val itemId = if (parcel.readInt() == 0) null else parcel.readInt()
                return Adjustment(itemId, parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Adjustment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
