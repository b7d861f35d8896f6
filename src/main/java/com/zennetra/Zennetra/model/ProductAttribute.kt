/*
 * Holds one key/value attribute of a product, optionally tied to a region, and copies it to and
 * from an Android Parcel. getClickUrl picks a link target based on the key. writeToParcel and
 * CREATOR must handle fields in the same order, with an int flag that marks whether a region
 * follows.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class ProductAttribute(val key: String?, val value: String?, val title: String? = null, val id: String? = null, val region: Region? = null) :
    Parcelable {

    /**
     * Only the "category_type" and "region" keys yield a URL. For example, key "category_type"
     * with id "7" gives "/search?cid=7", and the "region" key defers to the region, if any.
     */
    fun getClickUrl(): String? {
        return when (key) {
            "category_type" -> "/search?cid=$id"
            "region" -> region?.getClickUrl()
            else -> null
        }
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(key)
            writeString(value)
            writeString(title)
            writeString(id)
            // The 0/1 marker tells createFromParcel whether to decode a nested Region or leave it
            // null.
            if (region == null) {
                writeInt(0)
            } else {
                writeInt(1)
                region.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductAttribute> =
            object : Parcelable.Creator<ProductAttribute> {
                override fun createFromParcel(parcel: Parcel): ProductAttribute {
                    with(parcel) {
                        return ProductAttribute(readString(), readString(), readString(), readString(), if (readInt() == 0) null else Region.CREATOR.createFromParcel(this))
                    }
                }

                override fun newArray(size: Int): Array<ProductAttribute?> = arrayOfNulls(size)
            }
    }
}
