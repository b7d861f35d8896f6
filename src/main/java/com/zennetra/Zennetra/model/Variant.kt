/*
 * Describes one purchasable variant of a product as Gson maps it from JSON, and builds display
 * strings from its container and volume fields. The volume formatters drop an all-zero fraction,
 * so 750.0 prints as 750 while 1.5 stays 1.5. Availability entries are matched to stores by
 * storeId. The whole object, list included, is flattened to a Parcel and rebuilt by CREATOR in one
 * fixed field order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Variant(
    @SerializedName("variant_id")
    var variantId: Int,
    @SerializedName("display_name")
    var displayName: String?,
    @SerializedName("display_price")
    var displayPrice: String? = "",

    @SerializedName("availability")
    var availabilities: ArrayList<Availability>? = ArrayList(),

    @SerializedName("container_qty")
    var containerQuantity: Int,
    @SerializedName("container_type")
    var containerType: String?,
    @SerializedName("volume")
    var volume: Double,
    @SerializedName("volume_units")
    var volumeUnits: String?,
    @SerializedName("short_description")
    var shortDescription: String?,
    @SerializedName("is_on_sale")
    var isOnSale: Boolean,
    @SerializedName("image_url")
    var imageUrl: String?

) : Parcelable {
    /**
     * Multi-packs get a count plus a pluralised container type: quantity 6 with type "can" yields
     * "6 cans". A single unit falls back to shortDescription, which may be null.
     */
    fun generateShortDescription(): String? {
        if (containerQuantity > 1) {
            return "$containerQuantity ${containerType}s"
        }
        return shortDescription
    }

    /**
     * Adds the name and a separating space only when a name exists. With both fields null the
     * result is an empty string.
     */
    fun getDescriptiveName(): String {
        return "${if (displayName != null) "$displayName " else ""}${shortDescription ?: ""}"
    }

    fun getFormattedContainerQuantity(): String {
        return containerQuantity.toString() + "x"
    }

    /**
     * Works from Double.toString and keeps only the whole part when every digit after the dot is
     * zero. For example, 750.0 with units "ml" gives "750ml " with a trailing space. Without units
     * it returns "N/A ".
     */
    fun getFormattedVolume(): String {
        var value = ""
        if (volumeUnits != null) {
            val volumeString = volume.toString()
            if (volumeString.contains(".")) {
                val decimal = volumeString.substring(volumeString.indexOf(".") + 1, volumeString.length)
                if (decimal.all { it == '0' }) {
                    val wholeNumberString = volumeString.substring(0, volumeString.indexOf("."))
                    value += (wholeNumberString)
                } else {
                    value += (volume)
                }
            } else {
                value += (volume)
            }
            if (volumeUnits != null) {
                value += volumeUnits + " "
            }
        } else {
            value += "N/A "
        }
        return value
    }

    fun getFormattedVolumeAndContainerType(): String {
        return getFormattedVolume() + (if (containerType != null) containerType else "")
    }

    /**
     * With singleIsSpecial, a quantity of 1 omits the "1x " prefix. Otherwise quantity 12 with
     * volume 355.0 and units "oz" gives "12x 355oz". Unlike getFormattedVolume, it adds no
     * trailing space and no N/A fallback when units are null.
     */
    fun getQuantityAndType(singleIsSpecial: Boolean): String {
        var message = ""
        if (containerQuantity == 1 && singleIsSpecial) {
            message += ""
        } else {
            message += containerQuantity.toString() + "x "
        }

        val volumeString = volume.toString()
        if (volumeString.contains(".")) {
            val decimal = volumeString.substring(volumeString.indexOf(".") + 1, volumeString.length)
            if (decimal.all { it == '0' }) {
                val wholeNumberString = volumeString.substring(0, volumeString.indexOf("."))
                message += wholeNumberString
            } else {
                message += volume
            }
        } else {
            message += volume
        }
        if (volumeUnits != null) {
            message += volumeUnits
        }
        return message
    }

    /**
     * Scans the whole list without stopping, so when several entries share the storeId the last
     * index wins. Returns -1 when nothing matches or the list is null.
     */
    fun getIndexOfAvailabilityBasedOnStoreId(storeId: Int): Int {
        var result = -1
        availabilities?.forEachIndexed { index, availability ->
            if (availability.storeId == storeId)
                result = index
        }
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the contract with createFromParcel. Adding or moving a field needs
     * the same change there, or every later read is misaligned.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(variantId)
        out.writeString (displayName)
        out.writeString(displayPrice)
        if (availabilities == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt (availabilities!!.size)
            // Each entry is written inline through its own writeToParcel rather than as a typed
            // parcelable. The reader therefore calls Availability.CREATOR directly once per entry.
            for (item in availabilities!!) {
                item.writeToParcel(out, flags)
            }
        }

        out.writeInt(containerQuantity)
        out.writeString(containerType)
        out.writeDouble(volume)
        out.writeString(volumeUnits)
        out.writeString(shortDescription)
        // The boolean is written as 1 or 0; the reader treats any nonzero value as true.
        out.writeInt(if (isOnSale) 1 else 0)
        out.writeString(imageUrl)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Variant> = object : Parcelable.Creator<Variant> {

            override fun createFromParcel(parcel: Parcel): Variant {
                val variantId: Int = parcel.readInt()
                val displayName: String? = parcel.readString()
                val displayPrice: String? = parcel.readString()
                var availabilities: ArrayList<Availability>? = null

                // a zero flag marks a null list; otherwise the size comes next
                if (parcel.readInt() == 0) {
                    availabilities = null
                } else {
                    val size = parcel.readInt()
                    // The list is pre-sized to the parceled count. A count of zero yields an
                    // empty, non-null list, which stays distinct from the null case.
                    availabilities = ArrayList<Availability>(size)
                    loop@ for (i in 0..size-1) {
                        availabilities!!.add(Availability.CREATOR.createFromParcel(parcel))
                    }
                }

                var containerQuantity: Int = parcel.readInt()
                var containerType: String? = parcel.readString()
                var volume: Double = parcel.readDouble()
                var volumeUnits: String? = parcel.readString()
                var shortDescription: String? = parcel.readString()
                var isOnSale: Boolean = parcel.readInt() != 0
                var imageUrl: String? = parcel.readString()

                return Variant(variantId, displayName, displayPrice, availabilities, containerQuantity, containerType, volume, volumeUnits, shortDescription, isOnSale, imageUrl)
            }

            override fun newArray(size: Int) =  arrayOfNulls<Variant>(size)
        }
    }
}
