/*
 * Holds a FAQ entry's title and url and writes both to a Parcel; CREATOR reads the two strings
 * back in the order they were written.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class FAQItem(var title: String? = null, var url: String? = null) : AdapterFriendly() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FAQItem> {
            override fun createFromParcel(parcel: Parcel): FAQItem {
                // Read order must match writeToParcel: title first, then url.
                return FAQItem(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<FAQItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
