/*
 * Describes a geographic region with flags saying whether it is important, a country or a state,
 * and builds a search path from those flags. Parceling writes the id, the name and the three flags
 * as ints in a fixed order, which the CREATOR field reads back.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("region_id")
    var regionId: Int,

    @SerializedName("name")
    var name: String?,

    @SerializedName("is_important")
    var isImportant: Boolean,

    @SerializedName("is_country")
    var isCountry: Boolean,

    @SerializedName("is_state")
    var isState: Boolean
) : Parcelable {

    fun getClickUrl(): String? {
        // State is checked before country, so a region with both flags gets the st= path; regionId
        // 12 gives /search?st=12, and a region with neither flag gets null.
        return if (isState) {
            "/search?st=" + this.regionId
        } else if (isCountry) {
            "/search?co=" + this.regionId
        } else {
            null
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.regionId)
        out.writeString(this.name)
        out.writeInt(if (this.isImportant) 1 else 0)
        out.writeInt(if (this.isCountry) 1 else 0)
        out.writeInt(if (this.isState) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Region> = object : Parcelable.Creator<Region> {
            override fun createFromParcel(parcel: Parcel): Region {
                return Region(
                    regionId = parcel.readInt(),
                    name = parcel.readString(),
                    isImportant = (parcel.readInt() != 0),
                    isCountry = (parcel.readInt() != 0),
                    isState = (parcel.readInt() != 0)
                )
            }

            override fun newArray(size: Int): Array<Region?> {
                return arrayOfNulls(size)
            }
        }
    }
}
