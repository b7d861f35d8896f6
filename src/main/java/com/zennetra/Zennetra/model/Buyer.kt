/*
 * Carries a buyer's name, referral code and completed-order count, which Gson fills from the
 * serialized keys, and passes them between Android components as a Parcelable. Reading a Parcel
 * mirrors writeToParcel field by field, so adding or moving a field means changing both in the
 * same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Buyer(
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("last_name") var lastName: String? = null,
    @SerializedName("referral_code") var referralCode: String? = null,
    @SerializedName("num_completed_orders") var numCompletedOrders: Int? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        firstName = parcel.readString(),
        lastName = parcel.readString(),
        referralCode = parcel.readString(),
        // presence flag, then the value
        numCompletedOrders = if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(referralCode)
        // A null count writes only 0, while a count of 3 writes 1 then 3, so a real count of zero
        // stays distinct from null.
        val completedOrders = numCompletedOrders
        if (completedOrders == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(completedOrders)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Buyer> {
        override fun createFromParcel(parcel: Parcel): Buyer {
            return Buyer(parcel)
        }

        override fun newArray(size: Int): Array<Buyer?> {
            return arrayOfNulls(size)
        }
    }
}
