/*
 * Holds a promo code read from JSON by Gson under the serialized names. As a Parcelable, it writes
 * the two strings and then the int, and CREATOR reads them back in that same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InvitePromoCode(
    @field:SerializedName("redemption_code") var redemptionCode: String? = "",
    @field:SerializedName("description") var description: String? = "",
    @field:SerializedName("promo_code_type_id") var promoCodeTypeId: Int = 0
) : Parcelable {
  /**
   * The write order must match the reads in createFromParcel, or the redemption code and
   * description would be swapped.
   */
  override fun writeToParcel(out: Parcel, flag: Int) {
    out.run {
      writeString(redemptionCode)
      writeString(description)
      writeInt(promoCodeTypeId)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<InvitePromoCode> = object : Parcelable.Creator<InvitePromoCode> {
      override fun createFromParcel(inParcel: Parcel): InvitePromoCode {
        // A null string written above is read back as null, so the nullable fields keep their
        // values.
        return InvitePromoCode(inParcel.readString(),
            inParcel.readString(),
            inParcel.readInt())
      }

      override fun newArray(size: Int): Array<InvitePromoCode?> {
        return arrayOfNulls(size)
      }
    }
  }
}
