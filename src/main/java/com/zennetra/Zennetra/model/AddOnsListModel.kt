/*
 * Parcelable holder for a variant id, an optional CatalogItem, a top category, a store name and a
 * store id. writeToParcel and CREATOR must use the same order: variantId, then the item flag and
 * the item, then topCategory, storeName and storeId. Any change to one side has to be mirrored on
 * the other.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

class AddOnsListModel constructor(
        val variantId: Int,
        val item: CatalogItem?,
        val topCategory: Int,
        val storeName: String?,
        val storeId: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.variantId)
        // A 0 flag marks a missing item, and a 1 comes before the item's own parcel data.
        // createFromParcel reads the flag first and calls CatalogItem.CREATOR only after a nonzero
        // flag.
        if (item == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            item.writeToParcel(out, flags)
        }
        out.writeInt(this.topCategory)
        out.writeString(this.storeName)
        out.writeInt(this.storeId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AddOnsListModel> = object : Parcelable.Creator<AddOnsListModel> {
            override fun createFromParcel(parcel: Parcel): AddOnsListModel {
                return AddOnsListModel(
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else CatalogItem.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<AddOnsListModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
