/*
 * Groups the optional details for each mode (delivery, on-demand now, pickup, shipping) and makes
 * them parcelable. Each member is written as an int presence marker, 0 for null and 1 otherwise,
 * followed by that member's own parcel data when it is present. createFromParcel reads each marker
 * and delegates to the member type's CREATOR, in the same fixed order. The nested types must
 * therefore also write and read their own fields symmetrically.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeliveryTypeInfo(
        var delivery: InfoDelivery?,
        @SerializedName("on_demand_now") var onDemandNow: InfoDelivery?,
        var pickup: InfoPickup?,
        var shipping: InfoShipping?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (delivery == null) {
            parcel.writeInt(0)
        } else {
            // The marker has to come before the nested data so the reader knows whether to call
            // the creator or return null.
            parcel.writeInt(1)
            delivery?.writeToParcel(parcel, flags)
        }

        if (onDemandNow == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            onDemandNow?.writeToParcel(parcel, flags)
        }

        if (pickup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pickup?.writeToParcel(parcel, flags)
        }

        if (shipping == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shipping?.writeToParcel(parcel, flags)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryTypeInfo> {
        override fun createFromParcel(parcel: Parcel): DeliveryTypeInfo {
            // Kotlin evaluates the arguments left to right, so each readInt consumes the marker
            // for the field that follows it. onDemandNow is rebuilt with InfoDelivery's creator
            // because it has the same type as delivery.
            return DeliveryTypeInfo(
                    if (parcel.readInt() == 0) null else InfoDelivery.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else InfoDelivery.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else InfoPickup.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else InfoShipping.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DeliveryTypeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
