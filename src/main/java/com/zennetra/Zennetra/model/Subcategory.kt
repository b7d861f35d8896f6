/*
 * Holds one subcategory entry as Gson maps it from the JSON keys text, url, image_url and
 * category, and flattens it into a Parcel so it can be passed between Android components.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Subcategory (
        @SerializedName ("text")
        var text: String? = null,
        @SerializedName ("url")
        var url: String? = null,
        @SerializedName ("image_url")
        var imageUrl: String? = null,
        @SerializedName ("category")
        var category: Int = 0
): Parcelable {

    override fun describeContents() = 0

    /**
     * The three strings go first, then the category int. createFromParcel reads them back in
     * exactly this order, so reordering either side shifts every field after the change.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeString(url)
        out.writeString(imageUrl)
        out.writeInt(category)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Subcategory> = object : Parcelable.Creator<Subcategory> {

            override fun createFromParcel(parcel: Parcel): Subcategory {
                val text: String? = parcel.readString()
                val url: String? = parcel.readString()
                val imageUrl: String? = parcel.readString()
                val category: Int = parcel.readInt()
                return Subcategory(text, url, imageUrl, category)
            }

            override fun newArray(size: Int) =  arrayOfNulls<Subcategory>(size)
        }
    }
}
