/*
 * Holds a category's id, name and click URL, read from JSON by Gson and passed as a Parcelable.
 * parseCategoryPath turns an ordered list of categories into three names for the first, second and
 * last levels.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SimpleCategory(
    @SerializedName("id") var id: Int,
    @SerializedName("name") var name: String?,
    @SerializedName("click_url") var clickUrl: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleCategory> = object : Parcelable.Creator<SimpleCategory> {
            override fun createFromParcel(parcel: Parcel): SimpleCategory {
                // Reads id, name and URL in the same order writeToParcel writes them.
                return SimpleCategory(parcel.readInt(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<SimpleCategory?> {
                return arrayOfNulls(size)
            }
        }

        fun parseCategoryPath(categories: List<SimpleCategory?>?): Triple<String, String, String> {
            // A list with fewer than two entries gives NA for all three, even when one entry
            // exists.
            if (categories == null || categories.size < 2) {
                return Triple("NA", "NA", "NA")
            }
            val category = categories[0]?.name ?: "NA"
            val subCategory = categories[1]?.name ?: "NA"
            // With exactly two entries the last is also the second, so [A, B] yields (A, B, B). A
            // null entry or null name becomes NA.
            val subSubCategory = categories.lastOrNull()?.name ?: "NA"
            return Triple(category, subCategory, subSubCategory)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeString(clickUrl)
    }
}
