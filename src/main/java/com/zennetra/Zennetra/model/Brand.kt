/*
 * Holds one brand record that Gson fills from the serialized JSON keys, and flattens it into an
 * Android Parcel so it can pass between components. The Parcel constructor must read fields in the
 * same order that writeToParcel writes them: id, name, click URL, featured flag, description, then
 * logo URL.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Brand(
    @SerializedName("brand_id") var brandId: Int,
    @SerializedName("name") var name: String?,
    @SerializedName("click_url") var clickUrl: String?,
    @SerializedName("is_featured") var isFeatured: Boolean?,
    @SerializedName("description") var description: String?,
    @SerializedName("logo_url") var logoUrl: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        // presence flag, then the value
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(brandId)
        parcel.writeString(name)
        parcel.writeString(clickUrl)
        // The nullable Boolean takes up to two ints. Null writes 0 alone, true writes 1 then 1,
        // and false writes 1 then 0, so the constructor reads them back as null, true or false.
        val featured = isFeatured
        if (featured == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (featured) 1 else 0)
        }
        parcel.writeString(description)
        parcel.writeString(logoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Brand> {
        override fun createFromParcel(parcel: Parcel): Brand {
            return Brand(parcel)
        }

        override fun newArray(size: Int): Array<Brand?> {
            return arrayOfNulls(size)
        }
    }
}
