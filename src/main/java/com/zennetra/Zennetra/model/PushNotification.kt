/*
 * Holds one notification setting as a key, label, kind and on/off value, and flattens it into an
 * Android Parcel; CREATOR rebuilds it by reading the fields in exactly the order writeToParcel
 * writes them.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class PushNotification(val key: String?, val label: String?, val kind:String?, var value: Boolean): Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.key)
        out.writeString(this.label)
        out.writeString(this.kind)
        // The boolean is stored as an int, 1 for true and 0 for false, and reading treats any
        // nonzero int as true.
        out.writeInt(if (this.value) 1 else 0)
    }

    companion object CREATOR: Parcelable.Creator<PushNotification> {
        override fun createFromParcel(parcel: Parcel): PushNotification {
            return PushNotification(
                    key = parcel.readString(),
                    label = parcel.readString(),
                    kind = parcel.readString(),
                    value = (parcel.readInt() != 0)
            )
        }

        override fun newArray(size: Int): Array<PushNotification?> {
            return arrayOfNulls(size)
        }
    }
}
