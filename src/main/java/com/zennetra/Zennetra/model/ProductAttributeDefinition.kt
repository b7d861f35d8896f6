/*
 * Describes one product attribute by its key, title, style and type, and copies these four
 * nullable strings to and from a Parcel.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class ProductAttributeDefinition(val key: String?, val title: String?, val style: String?, val type: String?): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match the readString calls in createFromParcel, because a Parcel carries
        // no field names.
        with(out) {
            writeString(key)
            writeString(title)
            writeString(style)
            writeString(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductAttributeDefinition> =
            object : Parcelable.Creator<ProductAttributeDefinition> {
                override fun createFromParcel(parcel: Parcel): ProductAttributeDefinition {
                    with(parcel) {
                        // Values are read by position: key, title, style, then type.
                        return ProductAttributeDefinition(readString(), readString(), readString(), readString())
                    }
                }

                override fun newArray(size: Int): Array<ProductAttributeDefinition?> = arrayOfNulls(size)
            }
    }
}
