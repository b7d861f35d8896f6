/*
 * Holds a tile's source, title, link path, image URL, category id and root category id, named
 * after JSON keys for Gson. Its Parcel form is four strings followed by two ints.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryTile (
        @SerializedName("source") var source: String?,
        @SerializedName("title") var title: String?,
        @SerializedName("url_path") var clickUrl: String?,
        @SerializedName("image_url") var imageUrl: String?,
        @SerializedName("category") var category: Int,
        @SerializedName("root") var rootCategory: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(source)
        out.writeString(title)
        out.writeString(clickUrl)
        out.writeString(imageUrl)
        out.writeInt(category)
        out.writeInt(rootCategory)
    }

    companion object {

        /**
         * These are plain vals rather than const, so Java code reaches these strings through
         * getters on the companion.
         */
        val sourceScrivito = "scrivito"
        val sourceApi = "api"

        @JvmField
        val CREATOR: Parcelable.Creator<CategoryTile> = object : Parcelable.Creator<CategoryTile> {
            override fun createFromParcel(input: Parcel): CategoryTile {
                // Kotlin evaluates arguments left to right, so these reads follow the order
                // writeToParcel uses.
                return CategoryTile(
                        input.readString(),
                        input.readString(),
                        input.readString(),
                        input.readString(),
                        input.readInt(),
                        input.readInt())
            }

            override fun newArray(size: Int): Array<CategoryTile?> = arrayOfNulls(size)
        }
    }
}
