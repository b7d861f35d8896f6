/*
 * Holds one day's store hours as raw open and close times plus preformatted day and time text,
 * with Gson mapping the snake_case JSON keys onto the fields. All five strings are nullable and
 * are written to a Parcel in declaration order, which createFromParcel reads back by position.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * data class to Store hours object
 */
data class StoreHours(
        @SerializedName("day")
        var day: String? = null,

        @SerializedName("open_time")
        var openTime: String? = null,

        @SerializedName("close_time")
        var closeTime: String? = null,

        @SerializedName("formatted_day")
        var formattedDay: String? = null,

        @SerializedName("formatted_time")
        var formattedTime: String? = null
) : Parcelable {

    /**
     * Write to parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The strings are written without names, so this order must stay the same as the
        // constructor order in createFromParcel; moving one write would shift every later value
        // into the wrong field.
        out.writeString(day)
        out.writeString(openTime)
        out.writeString(closeTime)
        out.writeString(formattedDay)
        out.writeString(formattedTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreHours> {
        override fun createFromParcel(parcel: Parcel): StoreHours {
            return StoreHours(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<StoreHours?> {
            return arrayOfNulls(size)
        }
    }
}
