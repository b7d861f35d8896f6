/*
 * Models a sort with a label, key and sticky flag, plus a list of selectable options that each
 * carry their own label, value and selected flag, and lets both types travel through an Android
 * Parcel. Sort.writeToParcel writes its own fields, then the option count, then each option's
 * fields inline. CREATOR.createFromParcel reads everything back in that same order, using the
 * count to rebuild the option list.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * data class for a sort and its selectable options
 */
data class Sort(var label: String?,
                var key: String?,
                var sticky: Boolean = false,
                var options: MutableList<Option>) : Parcelable {

    data class Option(var label: String?,
                      var value: String?,
                      var selected: Boolean = false) : Parcelable  {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(label)
            out.writeString(value)
            // The flag is written as an int, 1 for true and 0 for false, and createFromParcel
            // treats any non-zero value as true.
            out.writeInt(if (selected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Option> {
            override fun createFromParcel(parcel: Parcel): Option {
                return Option(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(key)
        parcel.writeInt(if (sticky) 1 else 0)
        // The count goes before the options so the reader knows how many to rebuild; for example,
        // two options add two label and value string pairs plus two flag ints after it.
        parcel.writeInt(options.size)
        options.forEach{
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sort> {
        override fun createFromParcel(parcel: Parcel): Sort {
            val label = parcel.readString()
            val key = parcel.readString()
            val sticky = parcel.readInt() != 0
            val size = parcel.readInt()
            val options = ArrayList<Option>(size)
            for (i in 0 until size) {
                // Each call reads one option's three fields from the parcel's current position, so
                // the sequence stays aligned only while it matches Option.writeToParcel.
                options.add(Sort.Option.createFromParcel(parcel))
            }
            return Sort(label, key, sticky, options)
        }

        override fun newArray(size: Int): Array<Sort?> {
            return arrayOfNulls(size)
        }
    }
}
