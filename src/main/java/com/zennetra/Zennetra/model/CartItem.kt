/*
 * Models one shopping-cart line as decoded from JSON, with each property bound to a wire key
 * through Gson's SerializedName, and lets that line travel between Android components as a Parcel.
 * writeToParcel flattens every field in a fixed order, and CREATOR.createFromParcel reads them
 * back in that same order and with the same types. Because no field names are stored in the
 * Parcel, adding, removing or reordering a field on one side without the matching change on the
 * other shifts every later read. The two nested lists use a presence flag, then a size, then each
 * element.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Gson can leave keys absent from the JSON at those values, and
 * code can build a CartItem from only the fields it has.
 */
data class CartItem(
    @SerializedName("item_id")
    var itemId: Int = 0,

    @SerializedName("variant_id")
    var variantId: Int = 0,

    @SerializedName("catalog_item_id")
    var catalogItemId: Int = 0,

    @SerializedName("store_id")
    var storeId: Int = 0,

    @SerializedName("store_name")
    var storeName: String? = "",

    @SerializedName("name")
    var name: String? = "",

    @SerializedName("product_name")
    var productName: String? = "",

    @SerializedName("volume")
    var volume: String? = "",

    @SerializedName("unit_price")
    var unitPrice: String? = "",

    @SerializedName("quantity")
    var quantity: Int = 0,

    @SerializedName("item_total")
    var itemTotal: String? = "",

    @SerializedName("image_url")
    var imageUrl: String? = "",

    @SerializedName("brand_name")
    var brandName: String? = "",

    @SerializedName("category_path")
    var categoryPath: List<SimpleCategory>? = listOf(),

    @SerializedName("unit_price_raw")
    var unitPriceRaw: Double = 0.0,

    @SerializedName("available")
    var available: Boolean = true,

    @SerializedName("badges")
    var badges: List<Badge>? = listOf()
) : Parcelable {
    /**
     * Returning 0 declares that the Parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order, and createFromParcel depends on exactly this
     * sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(itemId)
        out.writeInt(variantId)
        out.writeInt(catalogItemId)
        out.writeInt(storeId)
        out.writeString(storeName)
        out.writeString(name)
        out.writeString(productName)
        out.writeString(volume)
        out.writeString(unitPrice)
        out.writeInt(quantity)
        out.writeString(itemTotal)
        out.writeString(imageUrl)
        out.writeString(brandName)
        // A null list is written as a single 0, which lets the reader return null rather than an
        // empty list. An empty list is written as 1 followed by 0, so it comes back empty.
        if (categoryPath == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(categoryPath!!.size)
            // Each element writes its own payload, and the reader rebuilds it through that element
            // type's CREATOR.
            categoryPath!!.forEach { it.writeToParcel(out, flags) }
        }
        out.writeDouble(unitPriceRaw)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0.
        out.writeInt(if (available) 1 else 0)
        if (badges == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(badges!!.size)
            badges!!.forEach { it.writeToParcel(out, flags) }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CartItem> = object : Parcelable.Creator<CartItem> {
            override fun createFromParcel(source: Parcel): CartItem {
                val itemId = source.readInt()
                val variantId = source.readInt()
                val catalogItemId = source.readInt()
                val storeId = source.readInt()
                val storeName = source.readString()
                val name = source.readString()
                val productName = source.readString()
                val volume = source.readString()
                val unitPrice = source.readString()
                val quantity = source.readInt()
                val itemTotal = source.readString()
                val imageUrl = source.readString()
                val brandName = source.readString()
                // For a categoryPath of two entries, the Parcel holds 1, then 2, then the two
                // element payloads, so this reads the flag, the size, and then repeats two times.
                val categoryPath: ArrayList<SimpleCategory>? = if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    ArrayList<SimpleCategory>(size).apply {
                        repeat(size) { add(SimpleCategory.CREATOR.createFromParcel(source)) }
                    }
                }
                val unitPriceRaw = source.readDouble()
                // Any non-zero value counts as true, which matches the 1 or 0 that writeToParcel
                // writes.
                val available = source.readInt() != 0
                val badges: ArrayList<Badge>? = if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    ArrayList<Badge>(size).apply {
                        repeat(size) { add(Badge.CREATOR.createFromParcel(source)) }
                    }
                }
                return CartItem(
                    itemId = itemId,
                    variantId = variantId,
                    catalogItemId = catalogItemId,
                    storeId = storeId,
                    storeName = storeName,
                    name = name,
                    productName = productName,
                    volume = volume,
                    unitPrice = unitPrice,
                    quantity = quantity,
                    itemTotal = itemTotal,
                    imageUrl = imageUrl,
                    brandName = brandName,
                    categoryPath = categoryPath,
                    unitPriceRaw = unitPriceRaw,
                    available = available,
                    badges = badges
                )
            }

            // Creates a typed array of nulls that the framework fills when it unparcels arrays of
            // CartItem.
            override fun newArray(size: Int): Array<CartItem?> = arrayOfNulls(size)
        }
    }
}
