/*
 * Carries an error message and a numeric code across Android Parcel boundaries; the one-argument
 * constructor sets the code to -1.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class Error(var error: String? = null, var code: Int = 0) : Parcelable {

    constructor(error: String): this(error, -1)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(error)
        out.writeInt(code)
    }

    companion object {
        val STORE_MINIMUM_ERROR = 1
        @JvmField val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
            // Reads the string and then the int, the same order writeToParcel writes them;
            // changing the order on only one side would corrupt the result.
            override fun createFromParcel(inParcel: Parcel): Error = Error(inParcel.readString(), inParcel.readInt())

            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }
    }
}
