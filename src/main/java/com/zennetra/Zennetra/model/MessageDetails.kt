/*
 * Carries a list of adjustments and an optional promo code, for Gson and for use as a Parcelable.
 * The parcel holds a count, then each Adjustment in its own format, then the promo code string.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MessageDetails(val adjustments: List<Adjustment> = ArrayList(), @field:SerializedName("promo_code") val promoCode: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The size prefix tells createFromParcel how many records to read. For example, two
        // adjustments write 2 and then both records.
        writeInt(adjustments.size)
        for (adjusment in adjustments) {
            adjusment.writeToParcel(dest, flags)
        }
        writeString(promoCode)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageDetails> = object : Parcelable.Creator<MessageDetails> {
            override fun createFromParcel(source: Parcel): MessageDetails {
                val size = source.readInt()
                val list = ArrayList<Adjustment>(size)
                // The loop must read exactly size records so that the next readString lands on the
                // promo code.
                for (i in 0 until size) {
                    list.add(Adjustment.CREATOR.createFromParcel(source))
                }
                val promoCode = source.readString()
                return MessageDetails(list, promoCode)
            }
            override fun newArray(size: Int): Array<MessageDetails?> = arrayOfNulls(size)
        }
    }
}
