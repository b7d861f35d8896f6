/*
 * Order line item mapped from JSON by Gson that also implements Parcelable by hand. writeToParcel
 * writes the fields one after another in a fixed order, and CREATOR.createFromParcel reads them
 * back in that same order. The two nullable lists are each written as a presence flag, then a
 * count, then each element written by itself. A field added to the class must be written and read
 * at the same position in both methods. getTopCategory picks one id out of categoryPath.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderItem(
    @SerializedName("item_id")
    var itemId: Int = 0,
    @SerializedName("variant_id")
    var variantId: Int = 0,
    @SerializedName("catalog_item_id")
    var catalogItemId: Int = 0,
    @SerializedName("brand_name")
    var brandName: String?,
    @SerializedName("brand_id")
    var brandId: Int = 0,
    @SerializedName("category_path")
    var categoryPath: List<SimpleCategory>? = emptyList(),
    @SerializedName("unit_price")
    var unitPrice: String?,
    @SerializedName("unit_price_raw")
    var unitPriceRaw: Double = 0.0,
    @SerializedName("quantity")
    var quantity: Int = 0,
    @SerializedName("store_id")
    var storeId: Int = 0,
    @SerializedName("store_name")
    var storeName: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("product_name")
    var productName: String?,
    @SerializedName("image_url")
    var imageUrl: String?,
    @SerializedName("short_description")
    var shortDescription: String?,
    @SerializedName("holding_company")
    var holdingCompany: String?,
    @SerializedName("badges")
    var badges: List<Badge>? = emptyList()
): Parcelable {
    /**
     * Returns the smallest id in categoryPath. For example, ids 12, 3 and 40 give 3. A null or
     * empty path returns Int.MAX_VALUE.
     */
    fun getTopCategory():Int{
        var id = Int.MAX_VALUE
        categoryPath?.forEach { cat ->
            if(cat.id < id) id = cat.id
        }
        return id
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(itemId)
        out.writeInt(variantId)
        out.writeInt(catalogItemId)
        out.writeString(brandName)
        out.writeInt(brandId)
        // A flag of 0 means null, and a flag of 1 is followed by the size and then the elements.
        // The reader checks this flag, so an empty list comes back empty rather than null.
        if(categoryPath == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(categoryPath!!.size)
            // Each category writes itself inline, and SimpleCategory.CREATOR must read back
            // exactly those values. Any mismatch shifts every field read after it.
            categoryPath!!.forEach {
                it.writeToParcel(out, flags)
            }
        }
        // From here the fields are flat again and must stay in step with the reads in
        // createFromParcel.
        out.writeString(unitPrice)
        out.writeDouble(unitPriceRaw)
        out.writeInt(quantity)
        out.writeInt(storeId)
        out.writeString(storeName)
        out.writeString(name)
        out.writeString(productName)
        out.writeString(imageUrl)
        out.writeString(shortDescription)
        out.writeString(holdingCompany)
        // Uses the same 0/1 flag and count scheme as categoryPath.
        if(badges == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(badges!!.size)
            badges!!.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderItem> = object : Parcelable.Creator<OrderItem> {

            // Kotlin evaluates the named arguments top to bottom, so the parcel is read in exactly
            // the order writeToParcel wrote it.
            override fun createFromParcel(parcel: Parcel): OrderItem {
                return OrderItem(
                    itemId = parcel.readInt(),
                    variantId = parcel.readInt(),
                    catalogItemId = parcel.readInt(),
                    brandName = parcel.readString(),
                    brandId = parcel.readInt(),
                    categoryPath = if(parcel.readInt() == 0) null else {
                        // Reached only when the flag was not 0. For example, a flag of 1 and a
                        // count of 2 read two SimpleCategory records.
                        val count = parcel.readInt()
                        val list = ArrayList<SimpleCategory>(count)
                        for(i in 0 until count) {
                            list.add(SimpleCategory.CREATOR.createFromParcel(parcel))
                        }
                        list
                    },
                    unitPrice = parcel.readString(),
                    unitPriceRaw = parcel.readDouble(),
                    quantity = parcel.readInt(),
                    storeId = parcel.readInt(),
                    storeName = parcel.readString(),
                    name = parcel.readString(),
                    productName = parcel.readString(),
                    imageUrl = parcel.readString(),
                    shortDescription = parcel.readString(),
                    holdingCompany = parcel.readString(),
                    badges = if(parcel.readInt() == 0) null else {
                        val count = parcel.readInt()
                        val list = ArrayList<Badge>(count)
                        for(i in 0 until count) {
                            list.add(Badge.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                )
            }

            // Array slots start out null.
            override fun newArray(size: Int): Array<OrderItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
