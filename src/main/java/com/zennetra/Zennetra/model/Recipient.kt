/*
 * Holds a recipient's first name, last name, phone and email, all optional, mapped from JSON keys
 * by Gson and parceled as four nullable strings.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Recipient(

        @SerializedName("first_name")
        var firstName: String? = null,

        @SerializedName("last_name")
        var lastName: String? = null,

        @SerializedName("phone")
        var phone: String? = null,

        @SerializedName("email")
        var email: String? = null

) : Parcelable {

    override fun describeContents() = 0
    /**
     * The fields are written in a fixed order that createFromParcel reads back one for one, and
     * Parcel.writeString accepts null, so a missing value comes back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.firstName)
        out.writeString(this.lastName)
        out.writeString(this.phone)
        out.writeString(this.email)
    }

    companion object CREATOR: Parcelable.Creator<Recipient> {
        override fun createFromParcel(parcel: Parcel): Recipient {
            return Recipient(
                    firstName = parcel.readString(),
                    lastName = parcel.readString(),
                    phone = parcel.readString(),
                    email = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Recipient?> {
            return arrayOfNulls(size)
        }
    }
}
