/*
 * Tags a facet list section as popular or all and parcels it by the enum constant's name, which
 * CREATOR turns back into a Type with valueOf.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class FacetTitle(val type: Companion.Type) : AdapterFriendly() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the name is stored, so renaming a Type constant makes valueOf throw on parcels
        // written with the old name.
        out.writeString(type.name)
    }

    companion object {
        enum class Type {
            POPULAR, ALL
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FacetTitle> = object : Parcelable.Creator<FacetTitle> {
            override fun createFromParcel(`in`: Parcel): FacetTitle {
                return FacetTitle(Type.valueOf(`in`.readString()))
            }

            override fun newArray(size: Int): Array<FacetTitle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
