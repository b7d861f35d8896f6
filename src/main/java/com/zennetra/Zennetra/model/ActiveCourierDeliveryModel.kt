/*
 * Carries a courier delivery's status, pickup and dropoff ETAs with their labels, and the courier
 * provider, read from JSON by Gson and passed between Android components as a Parcelable. A parcel
 * stores values without names, so writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order. Kotlin evaluates named arguments in the order they are written, and
 * that order matches the writes.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ActiveCourierDeliveryModel(
        @SerializedName("status")
        var status: String? = "",

        @SerializedName("pickup_eta")
        var pickupEta: String? = "",

        @SerializedName("pickup_eta_label")
        var pickupEtaLabel: String? = "",

        @SerializedName("dropoff_eta")
        var dropoffEta: String? = "",

        @SerializedName("dropoff_eta_label")
        var dropoffEtaLabel: String? = "",

        @SerializedName("courier_provider_id")
        var courierProviderId: Int? = -1,

        @SerializedName("courier_provider_name")
        var courierProviderName: String? = ""
) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(pickupEta)
        out.writeString(pickupEtaLabel)
        out.writeString(dropoffEta)
        out.writeString(dropoffEtaLabel)
        // The nullable Int is written with a presence flag: null writes 0 alone, and 7 writes 1
        // and then 7. The reader checks the flag to learn whether a second Int follows. The -1
        // default applies only when the object is built without a value, never when it is read
        // back from a parcel.
        if (courierProviderId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(courierProviderId!!)
        }
        out.writeString(courierProviderName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveCourierDeliveryModel> = object : Parcelable.Creator<ActiveCourierDeliveryModel> {
            override fun createFromParcel(parcel: Parcel): ActiveCourierDeliveryModel {
                return ActiveCourierDeliveryModel(
                        status = parcel.readString(),
                        pickupEta = parcel.readString(),
                        pickupEtaLabel = parcel.readString(),
                        dropoffEta = parcel.readString(),
                        dropoffEtaLabel = parcel.readString(),
                        courierProviderId = if (parcel.readInt() == 0) null else parcel.readInt(),
                        courierProviderName = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ActiveCourierDeliveryModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
