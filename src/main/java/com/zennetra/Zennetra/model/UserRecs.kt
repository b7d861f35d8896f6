/*
 * Carries a page of recommended catalog items from Gson, together with the index to request next,
 * and parcels both. writeToParcel and the Parcel constructor, reached through CREATOR, must agree
 * on order: the typed list first, then nextIndex.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class UserRecs(
    @SerializedName("catalog_items")
    var catalogItems: ArrayList<CatalogItem>,
    @SerializedName("next_index")
    var nextIndex: Int
) : Parcelable {
    // Reads the list the way writeToParcel writes it (a typed list), then nextIndex.
    constructor(source: Parcel) : this(
            ArrayList<CatalogItem>().apply { source.readTypedList(this, CatalogItem.CREATOR) },
            source.readInt()
    )

    /**
     * writeTypedList writes each item through its own writeToParcel, which pairs with
     * readTypedList and CatalogItem.CREATOR on the read side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(catalogItems)
        writeInt(nextIndex)
    }

    override fun describeContents(): Int {
        return 0
    }
    private val TAG = UserRecs::class.java.name

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserRecs> = object : Parcelable.Creator<UserRecs> {
            override fun createFromParcel(source: Parcel): UserRecs = UserRecs(source)
            override fun newArray(size: Int): Array<UserRecs?> = arrayOfNulls(size)
        }
    }
}
