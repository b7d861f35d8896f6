/*
 * Holds one selectable facet choice, with a label, a raw string value, a selection flag, an
 * optional numeric range and a count, and lets it cross Android Parcel boundaries. writeToParcel
 * writes the two strings and then, for each nullable field, an int presence flag followed by the
 * value only when present. Creator.createFromParcel reads back in that same order, so the two must
 * change together.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class FacetOption @JvmOverloads constructor(var label: String? = null,
                  val value: String? = null,
                  var selected: Boolean? = false,
                  val min: Double? = null,
                  val max: Double? = null,
                  val count:Int? = null): Parcelable {
    /**
     * Declared outside the primary constructor, so it is left out of equals, hashCode, copy, the
     * copy constructor and the parcel, and always starts false.
     */
    var isDirty: Boolean = false
        get() = field

    constructor(facetOption:FacetOption) :this(
                      facetOption.label,
                     facetOption.value,
                     facetOption.selected,
                     facetOption.min,
                     facetOption.max,
                     facetOption.count)


    /**
     * Parses value as a decimal integer and gives -1 when value is null; a non-numeric value such
     * as "abc" throws NumberFormatException.
     */
    val valueInt: Int
        get() = if (value != null) Integer.valueOf(value) else -1


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
        // For example, selected = false writes 1 then 0, while null writes only 0.
        if(selected != null){
            dest.writeInt(1)  //non-null
            dest.writeInt(if(selected!!) 1 else 0)
        }else{
            dest.writeInt(0)  //null
        }

        if(min != null){
            dest.writeInt(1)  //non-null
            dest.writeDouble(min)
        }else{
            dest.writeInt(0)  //null
        }

        if(max != null){
            dest.writeInt(1)  //non-null
            dest.writeDouble(max)
        }else{
            dest.writeInt(0)  //null
        }

        if(count != null){
            dest.writeInt(1)  //non-null
            dest.writeInt(count)
        }else{
            dest.writeInt(0)  //null
        }
    }

    class Creator : Parcelable.Creator<FacetOption> {
        override fun createFromParcel(parcel: Parcel): FacetOption {
            return FacetOption(
                parcel.readString(),
                parcel.readString(),

                if(parcel.readInt() != 0) {parcel.readInt() != 0} else {null},
                if(parcel.readInt() != 0) {parcel.readDouble()} else {null},
                if(parcel.readInt() != 0) {parcel.readDouble()} else {null},
                if(parcel.readInt() != 0) {parcel.readInt()} else {null}
            )
        }

        override fun newArray(size: Int): Array<FacetOption?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacetOption> = Creator()
    }
}
