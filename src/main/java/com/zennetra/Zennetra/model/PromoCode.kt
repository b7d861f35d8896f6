/*
 * Describes a promo code, holding its id, the code a user redeems and its discount text, as parsed
 * by Gson and made Parcelable for passing between Android components.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PromoCode(
        @SerializedName("promo_code_id")
        var promoCodeId: Int = 0,
        @SerializedName("redemption_code")
        var redemptionCode: String? = null,
        @SerializedName("promo_code_discount")
        var promoCodeDiscount: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is id, redemption code, then discount, and the CREATOR reads in that same order.
     * writeString records null for either string, so a missing code survives the round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(promoCodeId)
        out.writeString(redemptionCode)
        out.writeString(promoCodeDiscount)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PromoCode> = object : Parcelable.Creator<PromoCode> {
            override fun createFromParcel(parcel: Parcel): PromoCode {
                return PromoCode(
                        promoCodeId = parcel.readInt(),
                        redemptionCode = parcel.readString(),
                        promoCodeDiscount = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PromoCode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
