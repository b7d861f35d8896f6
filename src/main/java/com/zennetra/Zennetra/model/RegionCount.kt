/*
 * Models a region with its item count and nested subregions, as read from JSON by Gson and written
 * to a Parcel. writeToParcel puts the fields in a fixed order and recurses into each subregion.
 * CREATOR reads them back in that same order and recurses through createFromParcel, so the two
 * methods must be changed together.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RegionCount(
        @SerializedName("id")
    var id: Int,
    @SerializedName("name")
    var name: String?,
    @SerializedName("parent_id")
    var parentId: Int,
    @SerializedName("level")
    var level: String?,
    @SerializedName("item_count")
    var itemCount: Int,
    @SerializedName("subregions")
    var subregions: List<RegionCount>? = emptyList(),
    @SerializedName("type")
    var type: String? = "all") : AdapterFriendly() {

    override fun describeContents() = 0

    /**
     * Example: a region with two leaf subregions writes its five fields, then 1 and 2. Next come
     * each child's five fields, its own 0 or 1 flag and its type, and last the parent's type.
     */
    override fun writeToParcel(out: Parcel, flags: Int): Unit = with(out) {
        writeInt(id)
        writeString(name)
        writeInt(parentId)
        writeString(level)
        writeInt(itemCount)
        // The 0/1 presence flag keeps null apart from empty. A null list writes 0, while an empty
        // list writes 1 then size 0 and reads back as an empty list.
        if (subregions == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(subregions!!.size)
            subregions!!.forEach {
                it.writeToParcel(this, flags)
            }
        }
        // type comes after the whole subregion tree, so the reader reaches it only after every
        // nested child has been consumed.
        writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegionCount> = object : Parcelable.Creator<RegionCount> {
            override fun createFromParcel(parcel: Parcel): RegionCount =
                    RegionCount(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        // Each child is read in turn from the same parcel position, and each one
                        // recurses for its own subregions.
                        MutableList(size) {
                            createFromParcel(parcel)
                        }
                    },
                    parcel.readString()
            )

            override fun newArray(size: Int): Array<RegionCount?> = arrayOfNulls(size)
        }
    }
}
