/*
 * Holds one store's availability, price and delivery details for an item, filled from JSON through
 * the Gson field names and passed between Android components as a Parcelable. writeToParcel writes
 * the fields in constructor order and CREATOR.createFromParcel reads them back in exactly that
 * order, so any field added, removed or reordered must be changed in both places. Nullable doubles
 * and nested objects are preceded by an int flag, 0 for null and 1 for present. Booleans travel as
 * 0/1 ints, and nullable strings rely on Parcel's own null handling for strings.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Store availability data for item
 */
data class Availability(
    @SerializedName("item_id") var itemId : Int = 0,
    @SerializedName("store_id") var storeId : Int = 0,
    @SerializedName("store_name") var storeName : String?,
    @SerializedName("quantity_on_hand") var quantityOnHand : Int = 0,
    @SerializedName("price") var price : String?,
    @SerializedName("price_raw") var priceRaw : Double? = 0.0,
    @SerializedName("show_in_catalog") var showInCatalog : Boolean = false,
    @SerializedName("must_schedule") var mustSchedule : Boolean = false,
    @SerializedName("available_delivery_type") var availableDeliveryTypes: Int = 0,
    @SerializedName("first_available_delivery_window") var firstAvailableDeliveryWindow : DeliveryWindow?,
    @SerializedName("store_message") var storeMessage : String?,
    @SerializedName("delivery_type_info") var deliveryTypeInfo: DeliveryTypeInfo?,
    @SerializedName("warning") var warning : String?,
    @SerializedName("delivery_minimum") var deliveryMinimum: Double = 0.0,
    @SerializedName("store_rating") var storeRating: StoreRating?,
    @SerializedName("distance") var distance: Double? = null,
    @SerializedName("is_uber_one_eligible") var isUberOneEligible: Boolean = false,
    @SerializedName("list_price") var listPrice : String? = null) : Parcelable {
    /**
     * Reads are purely positional, so each read must match the type and position of its write; one
     * mismatch shifts every later field onto the wrong bytes.
     */
    companion object CREATOR : Parcelable.Creator<Availability> {
        override fun createFromParcel(parcel: Parcel): Availability {
            // For example, a null priceRaw was written as a single 0, so the flag read returns 0,
            // readDouble is skipped, and the next readInt correctly lands on the showInCatalog
            // value.
            return Availability(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else DeliveryWindow.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else DeliveryTypeInfo.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readDouble(),
                if (parcel.readInt()!=0) StoreRating.CREATOR.createFromParcel(parcel)
                else null,
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readString())
        }

        /**
         * Required by Parcelable.Creator; it returns an array of the given size holding only
         * nulls.
         */
        override fun newArray(size: Int): Array<Availability?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested DeliveryWindow, DeliveryTypeInfo and StoreRating objects write into this same parcel
     * with the caller's flags, so their own CREATORs must consume exactly what they write or the
     * fields after them misalign.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(itemId)
            writeInt(storeId)
            writeString(storeName)
            writeInt(quantityOnHand)
            writeString(price)
            // The flag comes before the value so the reader knows whether a double follows; with
            // priceRaw = 9.99 the parcel gets 1 followed by 9.99.
            if (priceRaw == null) writeInt(0)
            else {
                writeInt(1)
                writeDouble(priceRaw!!)
            }
            writeInt(if (showInCatalog) 1 else 0)
            writeInt(if (mustSchedule) 1 else 0)
            writeInt(availableDeliveryTypes)
            if (firstAvailableDeliveryWindow == null) writeInt(0)
            else {
                writeInt(1)
                firstAvailableDeliveryWindow!!.writeToParcel(this, flags)
            }
            writeString(storeMessage)
            if (deliveryTypeInfo == null) writeInt(0)
            else {
                writeInt(1)
                deliveryTypeInfo!!.writeToParcel(this, flags)
            }
            writeString(warning)
            // deliveryMinimum is non-nullable, so it is written with no presence flag and read
            // back with a plain readDouble.
            writeDouble(deliveryMinimum)

            if (storeRating == null) writeInt(0)
            else {
                writeInt(1)
                storeRating!!.writeToParcel(this, flags)
            }
            if (distance == null) writeInt(0)
            else {
                writeInt(1)
                writeDouble(distance!!)
            }
            // The reader tests != 0, so any nonzero int would read as true, but only 1 or 0 is
            // written here.
            writeInt(if (isUberOneEligible) 1 else 0)
            writeString(listPrice)
        }
    }
}
