/*
 * Wraps a nullable title and an integer id as a parcelable value.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class CorpoOption(val title: String?, val id: Int) : Parcelable {

    /**
     * As a companion named CREATOR, this becomes the static field Android reads. It reads the
     * title and then the id, the order writeToParcel uses.
     */
    companion object CREATOR : Parcelable.Creator<CorpoOption> {
        override fun createFromParcel(input: Parcel): CorpoOption {
            return CorpoOption(input.readString(), input.readInt())
        }

        override fun newArray(size: Int): Array<CorpoOption?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeInt(id)
    }
}
