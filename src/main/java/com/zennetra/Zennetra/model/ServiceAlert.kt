/*
 * Represents a service alert message tied to a set of store ids, parsed from JSON and carried in a
 * Parcel. contains answers whether a given store is listed.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ServiceAlert(
    @SerializedName("service_alert_id")
    var serviceAlertId: Int = 0,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("store_ids")
    var storeIds: IntArray? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(serviceAlertId)
        writeString(message)
        // writeIntArray accepts null, and createIntArray gives null back for it, so a missing id
        // array stays null across the parcel.
        writeIntArray(storeIds)
    }

    fun contains(storeId: Int): Boolean {
        // The == true comparison turns a null array into false. An empty array also gives false.
        return storeIds?.any { it == storeId } == true
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceAlert> = object : Parcelable.Creator<ServiceAlert> {
            override fun createFromParcel(parcel: Parcel): ServiceAlert =
                ServiceAlert(parcel.readInt(), parcel.readString(), parcel.createIntArray())
            override fun newArray(size: Int): Array<ServiceAlert?> = arrayOfNulls(size)
        }
    }
}
