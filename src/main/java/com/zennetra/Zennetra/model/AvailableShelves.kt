/*
 * Carries lists of available category, SEO locale and store profile ids, string keys and a
 * timestamp, parsed from JSON by Gson and passed around as a Parcelable. Each int list is written
 * as a presence flag, then its size, then its elements. The string list and the timestamp use
 * Parcel's built-in string list and string methods. createFromParcel reads everything back in the
 * same order as writeToParcel, so the two must be kept in step.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AvailableShelves(
    @SerializedName("available_category_ids")
    val categoryIds: List<Int>? = null,
    @SerializedName("available_seo_locale_ids")
    val seoLocaleIds: List<Int>? = null,
    @SerializedName("available_store_profile_ids")
    val storeProfileIds: List<Int>? = null,
    @SerializedName("available_keys")
    val availableKeys: List<String>? = null,
    @SerializedName("timestamp")
    val timestamp: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AvailableShelves> {
        override fun createFromParcel(parcel: Parcel): AvailableShelves {
            // Argument order matters: the first readInt is the flag, the one inside the range is
            // the count, and map then reads that many ints. For example, [4, 7] was written as 1,
            // 2, 4, 7 and comes back as [4, 7]. An empty list was written as 1, 0 and comes back
            // empty, not null.
            val categoryIds = if (parcel.readInt() == 0) null else (0 until parcel.readInt()).map { parcel.readInt() }
            val seoLocaleIds = if (parcel.readInt() == 0) null else (0 until parcel.readInt()).map { parcel.readInt() }
            val storeProfileIds = if (parcel.readInt() == 0) null else (0 until parcel.readInt()).map { parcel.readInt() }
            return AvailableShelves(
                categoryIds,
                seoLocaleIds,
                storeProfileIds,
                parcel.createStringArrayList(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AvailableShelves?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null list writes only the 0 flag, with no size, so the reader must skip the size read in
     * that case.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (categoryIds == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(categoryIds.size)
            categoryIds.forEach { dest.writeInt(it) }
        }
        if (seoLocaleIds == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(seoLocaleIds.size)
            seoLocaleIds.forEach { dest.writeInt(it) }
        }
        if (storeProfileIds == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(storeProfileIds.size)
            storeProfileIds.forEach { dest.writeInt(it) }
        }
        dest.writeStringList(availableKeys)
        dest.writeString(timestamp)
    }
}
