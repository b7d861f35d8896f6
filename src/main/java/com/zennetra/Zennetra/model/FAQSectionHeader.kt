/*
 * Wraps an FAQ section title as a Parcelable list item; only the title is written and read back.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Header holding the title of an FAQ section
 */
data class FAQSectionHeader(var title: String? = null) : AdapterFriendly() {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FAQSectionHeader> = object : Parcelable.Creator<FAQSectionHeader> {
            // The title may be null, matching the single writeString call in writeToParcel.
            override fun createFromParcel(parcel: Parcel) =
                    FAQSectionHeader(parcel.readString())
            override fun newArray(size: Int) = arrayOfNulls<FAQSectionHeader?>(size)
        }
    }
}
