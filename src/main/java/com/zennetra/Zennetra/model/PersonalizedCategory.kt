/*
 * Describes a category that Gson reads from JSON and exposes through the Impressionable contract.
 * The id string serves as its tag, and it has no impression or click event URLs. It is written to
 * a Parcel as id, label, imageUrl, clickUrl, and CREATOR must read the fields back in exactly that
 * order.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import com.zennetra.Zennetra.analytics.Impressionable

data class PersonalizedCategory(
        @field:SerializedName("category_id") val id: Int,
        @field:SerializedName("label") val label: String,
        @field:SerializedName("image_url") val imageUrl: String,
        @field:SerializedName("click_url") val clickUrl: String
) : Impressionable {
    override val tag: String
        get() = id.toString()
    val isSponsored: Boolean
        get() = false
    override val impressionEventUrl: String?
        get() = null
    override val clickEventUrl: String?
        get() = null

    /**
     * Only positive ids count as valid: id 0 or -3 fails, and id 7 passes.
     */
    override fun isValid(): Boolean = id > 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(label)
        parcel.writeString(imageUrl)
        parcel.writeString(clickUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersonalizedCategory> {
        /**
         * Each readString is asserted non-null to match the non-null strings that writeToParcel
         * writes.
         */
        override fun createFromParcel(parcel: Parcel): PersonalizedCategory {
            return PersonalizedCategory(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PersonalizedCategory?> {
            return arrayOfNulls(size)
        }
    }
}
