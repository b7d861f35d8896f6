/*
 * Carries the display strings for an order's cost summary (tip, total, tax, promo, delivery fee,
 * subtotal, service fee, bag fee and bottle deposit) as mutable nullable fields, and copies them
 * through a Parcel. All eleven values are written and read as strings in one fixed order. Fields
 * can change after construction, but any new field needs a matching write and read at the same
 * position.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class ProductListFragmentOrderDetailsModel(
    var tip: String? = null,
    var total: String? = null,
    var tax: String? = null,
    var promo: String? = null,
    var deliveryFee: String? = null,
    var subtotal: String? = null,
    var serviceFeeDisplayValue: String? = null,
    var bagFeeLabel: String? = null,
    var bagFeeDisplayValue: String? = null,
    var bottleDepositLabel: String? = null,
    var bottleDepositDisplayValue: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The Parcel stores values by position, and this sequence is the one createFromParcel reads
     * back, field by field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(tip)
        out.writeString(total)
        out.writeString(tax)
        out.writeString(promo)
        out.writeString(deliveryFee)
        out.writeString(subtotal)
        out.writeString(serviceFeeDisplayValue)
        out.writeString(bagFeeLabel)
        out.writeString(bagFeeDisplayValue)
        out.writeString(bottleDepositLabel)
        out.writeString(bottleDepositDisplayValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductListFragmentOrderDetailsModel> =
            object : Parcelable.Creator<ProductListFragmentOrderDetailsModel> {
                override fun createFromParcel(parcel: Parcel): ProductListFragmentOrderDetailsModel {
                    // Named arguments show which value each read fills, but the reads still run
                    // top to bottom, so their order must equal the order of the writes.
                    return ProductListFragmentOrderDetailsModel(
                        tip = parcel.readString(),
                        total = parcel.readString(),
                        tax = parcel.readString(),
                        promo = parcel.readString(),
                        deliveryFee = parcel.readString(),
                        subtotal = parcel.readString(),
                        serviceFeeDisplayValue = parcel.readString(),
                        bagFeeLabel = parcel.readString(),
                        bagFeeDisplayValue = parcel.readString(),
                        bottleDepositLabel = parcel.readString(),
                        bottleDepositDisplayValue = parcel.readString()
                    )
                }

                // Returns an array of nulls for the caller to fill.
                override fun newArray(size: Int): Array<ProductListFragmentOrderDetailsModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
