/*
 * Holds one priced variant of a product, filled from JSON by Gson through the SerializedName keys
 * and passed between Android components as a Parcelable. writeToParcel and the CREATOR must visit
 * the five fields in the same order, because a Parcel stores bare values with no field names.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductPricing(
        @SerializedName("price")
        var price: String?,
        @SerializedName("deal_value")
        var dealValue: Double = 0.0,
        @SerializedName("variant_description")
        var variantDescription: String?,
        @SerializedName("variant_id")
        var variantId: Int = 0,
        @SerializedName("image_url")
        var imageUrl: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Strings go through writeString, which also records null. So the nullable price,
     * variantDescription and imageUrl need no presence flag, while the primitive dealValue and
     * variantId are always written.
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
        val CREATOR: Parcelable.Creator<ProductPricing> = object : Parcelable.Creator<ProductPricing> {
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
