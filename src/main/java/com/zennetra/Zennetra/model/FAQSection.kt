/*
 * Parcels a section as its title, an item count, then each item's fields inline; CREATOR reads the
 * count and rebuilds that many FAQItems.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class FAQSection(var title: String? = null, var items: ArrayList<FAQItem> = ArrayList()) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
         with (out) {
            this.writeString(title)
            // Items carry no length marker of their own, so the reader depends on this count.
            this.writeInt(items.size)
            items.forEach { it.writeToParcel(this,flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FAQSection> {
            override fun createFromParcel(parcel: Parcel): FAQSection {
                val items = ArrayList<FAQItem>()
                val title = parcel.readString()
                with(parcel) {
                    val count = readInt()
                    // A count of 0 gives an empty range and an empty list; each item read consumes
                    // two strings.
                    0.until(count)
                        .forEach { _ -> items.add(FAQItem.CREATOR.createFromParcel(this)) }
                }

                return FAQSection(title, items)
            }

            override fun newArray(size: Int): Array<FAQSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
