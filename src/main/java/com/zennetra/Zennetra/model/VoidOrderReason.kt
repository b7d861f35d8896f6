/*
 * Carries a void-order reason between Android components as a Parcelable. Gson reads it from JSON
 * through the reason_id and description keys. writeToParcel and CREATOR must read and write the
 * fields in the same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A reason the customer can give for cancelling (voiding) an order.
 */
data class VoidOrderReason(
    @SerializedName("reason_id")
    val reasonId: Int,
    @SerializedName("description")
    val description: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Order must match createFromParcel: reasonId, description.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(reasonId)
        out.writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoidOrderReason> = object : Parcelable.Creator<VoidOrderReason> {
            override fun createFromParcel(parcel: Parcel): VoidOrderReason {
                // If the parcel gives back a null string, the description becomes empty, because
                // the constructor takes a non-null String.
                return VoidOrderReason(parcel.readInt(), parcel.readString() ?: "")
            }

            override fun newArray(size: Int): Array<VoidOrderReason?> {
                return arrayOfNulls(size)
            }
        }
    }
}
