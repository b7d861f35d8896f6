/*
 * Carries an alert message and a text of affected stores as a Parcelable, writing both strings in
 * order and having Creator read them back in that same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class ServiceAlertDisplayModel(var alertMessage: String? = null,
                           var storesAffected: String? = null): Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(alertMessage)
        dest.writeString(storesAffected)
    }

    /**
     * The CREATOR field below exposes this class under the name the Android Parcelable contract
     * looks up.
     */
    class Creator : Parcelable.Creator<ServiceAlertDisplayModel> {
        override fun createFromParcel(parcel: Parcel): ServiceAlertDisplayModel {
            return ServiceAlertDisplayModel(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ServiceAlertDisplayModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceAlertDisplayModel> = Creator()
    }

}
