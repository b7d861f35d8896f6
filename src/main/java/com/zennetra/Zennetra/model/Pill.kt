/*
 * Label with an optional destination, a click URL, a source and a priority, mapped from JSON by
 * Gson. writeToParcel stores the four strings and then the priority int. CREATOR hands these back
 * to the constructor by position.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Pill Info model.
 */
data class Pill @JvmOverloads constructor (
    @SerializedName("label")
    val label: String?,
    @SerializedName("destination")
    val destination: String? = null,
    @SerializedName("click_url")
    val clickUrl: String?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("priority")
    var priority: Int = 0

): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is label, destination, clickUrl, source, priority. If either side is
     * reordered, fields are silently swapped.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeString(destination)
        out.writeString(clickUrl)
        out.writeString(source)
        out.writeInt(priority)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pill> = object : Parcelable.Creator<Pill> {
            override fun createFromParcel(parcel: Parcel): Pill {
                // These positional arguments follow the constructor's declared order, which
                // matches the write order.
                return Pill(parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt())
            }

            override fun newArray(size: Int): Array<Pill?> {
                return arrayOfNulls(size)
            }
        }
    }
}
