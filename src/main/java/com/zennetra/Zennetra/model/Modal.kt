/*
 * Holds an image URL and a click URL read by Gson from JSON. It also passes both through an
 * Android Parcel: writeToParcel writes imageUrl then clickUrl, and CREATOR reads them back in that
 * same order.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class Modal(
        @SerializedName("image_url") var imageUrl: String? = null,
        @SerializedName("url") var clickUrl: String = "https://www.ubereats.com/category-feed/ALCOHOL?diningMode=DELIVERY"
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Modal> {
        override fun createFromParcel(parcel: Parcel): Modal {
            // The second read is asserted non-null because clickUrl is a non-null String whenever
            // it is written.
            return Modal(parcel.readString(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Modal?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flag: Int) = with(dest) {
        writeString(imageUrl)
        writeString(clickUrl)
    }
}
