package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.v.c

/**
 * dealValue and variantId default to 0, but price and variantDescription have no default and must
 * always be passed, even as null.
 */
data class ProductPricing(
        @c("price")
        var price: String?,
        @c("deal_value")
        var dealValue: Double = 0.0,
        @c("variant_description")
        var variantDescription: String?,
        @c("variant_id")
        var variantId: Int = 0,
        @c("image_url")
        var imageUrl: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and CREATOR reads them back in the same order, so
     * adding or reordering a field means changing both sides together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(price)
        out.writeDouble(dealValue)
        out.writeString(variantDescription)
        out.writeInt(variantId)
        out.writeString(imageUrl)
    }

    companion object {

        @JvmField
        val CREATOR: Creator<ProductPricing> = object : Creator<ProductPricing> {
            override fun createFromParcel(parcel: Parcel): ProductPricing {
                return ProductPricing(
                        price = parcel.readString(),
                        dealValue = parcel.readDouble(),
                        variantDescription = parcel.readString(),
                        variantId = parcel.readInt(),
                        imageUrl = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ProductPricing?> {
                return arrayOfNulls(size)
            }
        }
    }
}
