/*
 * Holds one recent search, either a typed query or a link, with the URL to open when it is chosen,
 * and parcels its three fields as strings.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RecentSearch(
    @SerializedName("type")
    var type: Type,

    @SerializedName("query")
    var query: String,

    @SerializedName("click_url")
    var clickUrl: String
    ) : Parcelable {

    enum class Type {
        QUERY,
        LINK
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum is stored by its constant name and restored with Type.valueOf, which throws
        // IllegalArgumentException for a name that matches no constant.
        out.writeString(this.type.name)
        out.writeString(this.query)
        out.writeString(this.clickUrl)
    }

    companion object CREATOR: Parcelable.Creator<RecentSearch> {
        override fun createFromParcel(parcel: Parcel): RecentSearch {
            return RecentSearch(
                type = Type.valueOf(parcel.readString()),
                query = parcel.readString(),
                clickUrl = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RecentSearch?> {
            return arrayOfNulls(size)
        }
    }
}
