/*
 * Carries the text, button text, label and url of an alert banner, read by Gson and moved between
 * components as a Parcelable. Every field defaults to an empty string, so a banner built without
 * arguments still holds non-null text. writeToParcel and the parcel constructor must keep the same
 * four-string order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HomepageAlertBanner(
        @SerializedName("text") val text: String = "",
        @SerializedName("button_text") var buttonText: String = "",
        @SerializedName("label") val label: String = "",
        @SerializedName("url") val url: String = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomepageAlertBanner> = object : Parcelable.Creator<HomepageAlertBanner> {
            override fun createFromParcel(parcel: Parcel): HomepageAlertBanner {
                return HomepageAlertBanner(parcel)
            }

            override fun newArray(size: Int): Array<HomepageAlertBanner?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The !! asserts depend on writeToParcel only ever writing these non-null fields; a null read
     * here would throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(buttonText)
        parcel.writeString(label)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }
}
