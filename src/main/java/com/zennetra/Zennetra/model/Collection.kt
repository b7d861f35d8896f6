/*
 * Describes a collection by image URL, title and URL path, all nullable with null defaults. They
 * are mapped from JSON keys and written to a Parcel as three strings.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Collection(
        @SerializedName("image_url") var imageUrl: String? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("url_path") var urlPath: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(imageUrl)
        out.writeString(title)
        out.writeString(urlPath)
    }

    companion object CREATOR : Parcelable.Creator<Collection> {
        override fun createFromParcel(input: Parcel): Collection {
            // The three reads run in the order writeToParcel writes them, so reordering either
            // side swaps the fields.
            return Collection(input.readString(), input.readString(), input.readString())
        }

        override fun newArray(size: Int): Array<Collection?> = arrayOfNulls(size)
    }
}
