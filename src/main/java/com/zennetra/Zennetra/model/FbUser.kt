/*
 * Holds a user's token and profile fields, filled by Gson from the snake_case keys and passed
 * between Android components as a Parcelable. The companion supplies the permission list and the
 * comma-joined field list. The parcel constructor reads the six strings back in the order
 * writeToParcel writes them.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FbUser(
        @SerializedName("token") val token: String?,
        @SerializedName("id") val id: String?,
        @SerializedName("first_name") val firstName: String?,
        @SerializedName("last_name") val lastName: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("birthday") val birthday: String?
) : Parcelable {

    companion object {
        val REQUESTED_PERMISSIONS = listOf("public_profile", "email", "user_birthday")
        private val RETURNED_FIELDS = listOf("id", "first_name", "last_name", "email", "birthday")

        /**
         * Joins the fields with commas and no spaces, giving
         * "id,first_name,last_name,email,birthday"; token is not among them.
         */
        fun getUserFields(): String = RETURNED_FIELDS.joinToString(",")

        @JvmField
        val CREATOR: Parcelable.Creator<FbUser> = object : Parcelable.Creator<FbUser> {
            override fun createFromParcel(parcel: Parcel): FbUser {
                return FbUser(parcel)
            }

            override fun newArray(size: Int): Array<FbUser?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Any field may be null, because Parcel.writeString accepts null and readString returns it;
     * the write order here must match the parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(birthday)
    }

    override fun describeContents(): Int {
        return 0
    }
}
