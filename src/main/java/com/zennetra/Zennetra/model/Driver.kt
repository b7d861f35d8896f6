/*
 * Describes a driver record whose fields Gson maps by name, and which is passed between Android
 * components as a Parcelable. A Parcel holds no field names, so writeToParcel and createFromParcel
 * must handle the fields in exactly the same order and shape, and any change to one must be
 * mirrored in the other.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Driver(

    @SerializedName("created_at")
    var createdAt: String? = null,

    @SerializedName("driver_role_id")
    var driverRoleId: Int? = 0,

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("id")
    var id: Int? = 0,

    @SerializedName("is_active")
    var isActive: Boolean = false,

    @SerializedName("last_active_at")
    var lastActiveAt: String? = null,

    @SerializedName("last_sign_in_at")
    var lastSignInAt: String? = null,

    @SerializedName("last_sign_in_version")
    var lastSignInVersion: String? = null,

    @SerializedName("latitude")
    var latitude: Double = 0.0,

    @SerializedName("login_pin")
    var loginPin: String? = null,

    @SerializedName("longitude")
    var longitude: Double = 0.0,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("phone")
    var phone: String? = null,

    @SerializedName("send_sms_alerts")
    var sendSmsAlerts: Int? = 0,

    @SerializedName("store_id")
    var storeId: Int? = 0,

    @SerializedName("updated_at")
    var updatedAt: String? = null
): Parcelable {

    /**
     * Named CREATOR so that the Android framework can find it when unparcelling Driver objects.
     */
    companion object CREATOR : Parcelable.Creator<Driver> {
        override fun createFromParcel(parcel: Parcel): Driver {
            // The arguments follow the constructor's positional order. Each nullable Int is read
            // as a presence flag, and the value is read only when that flag is nonzero: flag 0
            // gives null, while flag 1 followed by 7 gives 7.
            return Driver(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        /**
         * Required by Parcelable.Creator to build arrays of this type, and every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<Driver?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        // Nullable Ints are written as a flag, 0 for null and 1 for present, followed by the value
        // only when it is present, which matches the reads in createFromParcel.
        if (driverRoleId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(driverRoleId!!)
        }
        parcel.writeString(email)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        // The Boolean is stored as 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeString(lastActiveAt)
        parcel.writeString(lastSignInAt)
        parcel.writeString(lastSignInVersion)
        // Doubles are non-null, so they are written directly with no presence flag.
        parcel.writeDouble(latitude)
        parcel.writeString(loginPin)
        parcel.writeDouble(longitude)
        parcel.writeString(name)
        parcel.writeString(phone)
        if (sendSmsAlerts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sendSmsAlerts!!)
        }
        if (storeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeId!!)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }
}
