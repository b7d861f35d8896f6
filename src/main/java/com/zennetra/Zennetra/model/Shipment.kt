/*
 * Carries one shipment's carrier name, tracking codes and tracking URL, filled from JSON by Gson
 * through the serialized names and passed between Android components as a Parcelable. Fields are
 * written to and read from the parcel in one fixed order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Shipment(
    @SerializedName("carrier")
    var carrier: String?,
    @SerializedName("tracking_codes")
    var trackingCodes: List<String>? = listOf<String>(),
    @SerializedName("is_complete_url")
    var isCompleteUrl: Boolean = false,
    @SerializedName("tracking_url")
    var trackingUrl: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Shipment> = object : Parcelable.Creator<Shipment> {
            override fun createFromParcel(parcel: Parcel): Shipment {
                // Reads carrier, codes, flag and URL in the order writeToParcel writes them;
                // reordering either side would put values into the wrong fields.
                return Shipment(
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Shipment?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(carrier)
        // A null list is written as a length of -1, which createStringArrayList reads back as
        // null.
        out.writeStringList(trackingCodes)
        // The boolean goes out as 1 or 0, and createFromParcel treats any non-zero int as true.
        out.writeInt(if (isCompleteUrl) 1 else 0)
        out.writeString(trackingUrl)
    }
}
