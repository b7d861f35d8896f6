/*
 * Delivery models a delivery quote read from JSON through Gson's SerializedName keys, and it
 * travels between Android components as a Parcelable. Its getters derive display data from the raw
 * lists: item counts from cartItems, fee and minimum from deliveryOptions matched by a
 * delivery-type bit mask, and receipt amounts looked up by key in lineItems. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, because the parcel carries no
 * field names. The companion's bucketAvailableDeliveries groups delivery windows into per-day
 * buckets, optionally placing an ASAP entry first.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.Tools
import com.google.gson.annotations.SerializedName

/**
 * The lists default to empty, but Gson or the parcel reader can still leave them null, so every
 * getter below checks for null before walking a list.
 */
data class Delivery(
        @SerializedName("name") var name: String? = null,
        @SerializedName("store") var store: Store? = null,
        @SerializedName("cart_items") var cartItems: List<CartItem>? = emptyList(),
        @SerializedName("display_line_items") var lineItems: List<ReceiptLine>? = emptyList(),
        @SerializedName("errors") var errors: List<Error>? = emptyList(),
        @SerializedName("messages") var messages: List<String>? = emptyList(),
        @SerializedName("coded_messages") var codedMessages: List<CodedMessage>? = emptyList(),
        @SerializedName("must_schedule") var mustSchedule: Boolean = false,
        @SerializedName("allows_tips") var allowsTips: Boolean = false,
        @SerializedName("available_delivery_windows") var availableDeliveryWindows: List<DeliveryWindow>? = emptyList(),
        @SerializedName("available_delivery_type") var availableDeliveryType: Int = 0,
        @SerializedName("delivery_type") var deliveryType: Int = 0,
        @SerializedName("delivery_options") var deliveryOptions: List<DeliveryOption>? = emptyList(),
        @SerializedName("selected_delivery") var selectedDelivery: String? = null
) : Parcelable {

    /**
     * Sums the quantity of each cart item rather than counting cart rows. For example, rows with
     * quantities 3 and 1 give "4", and a null cartItems gives "0".
     */
    val itemCountForDisplay: String
        get() {
            var itemCount = 0
            if (cartItems != null) {
                for (item in cartItems!!) {
                    itemCount += item.quantity
                }
            }
            return itemCount.toString()
        }

    /**
     * Uses the same summation as itemCountForDisplay but returns an Int, so the two should be
     * changed together.
     */
    val numItems: Int
        get() {
            var itemCount = 0
            if (cartItems != null) {
                for (item in cartItems!!) {
                    itemCount += item.quantity
                }
            }
            return itemCount
        }

    /**
     * option is used as a bit mask: an option matches when its deliveryType shares at least one
     * set bit with it. Each match overwrites fee, so the last match in list order wins. For
     * example, with option 2 and options of type 1 (fee 3.0) and type 3 (fee 5.0), only type 3
     * matches because 3 and 2 is 2, giving 5.0. With no match the result is 0.0.
     */
    fun getFee(option: Int): Double {
        var fee = 0.0
        if (deliveryOptions != null) {
            for (oo in deliveryOptions!!) {
                if (oo.deliveryType and option != 0) {
                    fee = oo.fee
                }
            }
        }
        return fee
    }

    /**
     * Matches options exactly as getFee does, with the last matching option's minimum winning and
     * 0.0 returned when nothing matches.
     */
    fun getMinimum(option: Int): Double {
        var minimum = 0.0
        if (deliveryOptions != null) {
            for (oo in deliveryOptions!!) {
                if (oo.deliveryType and option != 0) {
                    minimum = oo.minimum
                }
            }
        }
        return minimum
    }

    /**
     * Adds the rawValue of every line whose key equals one of keys, and this comparison is
     * case-sensitive, unlike the getters below. A key passed twice counts its line twice. For
     * example, keys "tax" and "bag_fee" with raw values 1.25 and 0.10 sum to 1.35 before
     * formatting.
     */
    fun getLineItems(vararg keys: String): String {
        var value = 0.0
        if (Tools.notEmpty(lineItems)) {
            lineItems!!.forEach {
                keys.forEach { key ->
                    if (it.key == key) {
                        value += it.rawValue
                    }
                }
            }
        }
        // The "${'$'}" template produces a literal dollar sign, which is prefixed to the amount
        // formatted by OrderTools.
        return "${'$'}" + OrderTools.formatDoubleToPrice(value)
    }

    /**
     * Returns the rawValue of the first line whose key is item_subtotal, ignoring case, or 0.0 if
     * there is none. Every line scanned before the match needs a non-null key because of the !!
     * operator.
     */
    val rawSubtotal: Double
        get() {
            var subtotal = 0.0
            if (lineItems != null) {
                for (item in lineItems!!) {
                    if (item.key!!.equals("item_subtotal", ignoreCase = true)) {
                        subtotal = item.rawValue
                        break
                    }
                }
            }
            return subtotal
        }

    /**
     * Returns the server-formatted subtotal text, so no local formatting is applied. If the line
     * is missing or its displayValue is null, the result is an empty string.
     */
    val subtotal: String
        get() {
            if (lineItems != null) {
                for (item in lineItems!!) {
                    if (item.key!!.equals("item_subtotal", ignoreCase = true)) {
                        return item.displayValue ?: ""
                    }
                }
            }
            return ""
        }
    /**
     * Returns the first "total" line's display text, matched ignoring case, or an empty string.
     */
    val total: String
        get() {
            if (lineItems != null) {
                for (item in lineItems!!) {
                    if (item.key!!.equals("total", ignoreCase = true)) {
                        return item.displayValue ?: ""
                    }
                }
            }
            return ""
        }

    /**
     * Returns the numeric counterpart of total, or 0.0 when no "total" line exists.
     */
    val rawTotal: Double
        get() {
            if (lineItems != null) {
                for (item in lineItems!!) {
                    if (item.key!!.equals("total", ignoreCase = true)) {
                        return item.rawValue
                    }
                }
            }
            return 0.0
        }

    /**
     * Method to grab the bag fee line item from the delivery
     * @return String bag fee display value from the line item.
     */
    fun getBagFeeDisplayLabel(): String {
        lineItems?.let {
            for (item in it) {
                // The label is the displayName of the first bag_fee line, matched ignoring case,
                // whereas getBagFeeDisplayValue reads displayValue from the same line.
                if (item.key!!.equals("bag_fee", ignoreCase = true)) {
                    return item.displayName ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Method to grab the bag fee line item from the delivery
     * @return String bag fee display value.
     */
    fun getBagFeeDisplayValue(): String {
        lineItems?.let {
            for (item in it) {
                if (item.key!!.equals("bag_fee", ignoreCase = true)) {
                    return item.displayValue ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Returns 0 to report that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable object or list is written as a 0/1 presence flag. For a list, the flag is
     * followed by its size and then each element. createFromParcel reads the same sequence, so any
     * field added or reordered here must change there in the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        if (store == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            store!!.writeToParcel(dest, flags)
        }
        if (cartItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(cartItems!!.size)
            for (ci in cartItems!!) {
                ci.writeToParcel(dest, flags)
            }
        }
        if (lineItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(lineItems!!.size)
            for (mt in lineItems!!) {
                mt.writeToParcel(dest, flags)
            }
        }
        if (errors == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(errors!!.size)
            for (eo in errors!!) {
                eo.writeToParcel(dest, flags)
            }
        }
        // writeStringList records null and the list length itself, so messages needs no separate
        // flag; it pairs with createStringArrayList on the read side.
        dest.writeStringList(messages)

        if (codedMessages == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(codedMessages!!.size)
            for (cm in codedMessages!!) {
                cm.writeToParcel(dest, flags)
            }
        }
        // Booleans are stored as 1 or 0 ints, and the reader treats any non-zero value as true.
        dest.writeInt(if (mustSchedule) 1 else 0)
        dest.writeInt(if (allowsTips) 1 else 0)

        if (availableDeliveryWindows == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(availableDeliveryWindows!!.size)
            for (adw in availableDeliveryWindows!!) {
                adw.writeToParcel(dest, flags)
            }
        }
        // These two plain ints sit between the window list and the options list, and the reader
        // expects them in exactly this order.
        dest.writeInt(availableDeliveryType)
        dest.writeInt(deliveryType)
        if (deliveryOptions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(deliveryOptions!!.size)
            for (oo in deliveryOptions!!) {
                oo.writeToParcel(dest, flags)
            }
        }
        dest.writeString(selectedDelivery)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Delivery> = object : Parcelable.Creator<Delivery> {
            // Reads the fields back in the order they were written. A list written with flag 1 and
            // size 0 comes back as an empty ArrayList, while flag 0 restores null, so empty and
            // null stay distinct.
            override fun createFromParcel(parcel: Parcel): Delivery {
                val name = parcel.readString()
                val store = if (parcel.readInt() == 0) null else Store.CREATOR.createFromParcel(parcel)
                var cartItems: MutableList<CartItem>? = null
                if (parcel.readInt() != 0) {
                    val cartItemLength = parcel.readInt()
                    cartItems = ArrayList(cartItemLength)
                    for (i in 0 until cartItemLength) {
                        cartItems.add(CartItem.CREATOR.createFromParcel(parcel))
                    }
                }

                var lineItems: MutableList<ReceiptLine>? = null
                if (parcel.readInt() != 0) {
                    val lineItemsLength = parcel.readInt()
                    lineItems = ArrayList(lineItemsLength)
                    for (i in 0 until lineItemsLength) {
                        lineItems.add(ReceiptLine.CREATOR.createFromParcel(parcel))
                    }
                }
                var errors: MutableList<Error>? = null
                if (parcel.readInt() != 0) {
                    val errorLength = parcel.readInt()
                    errors = ArrayList(errorLength)
                    for (i in 0 until errorLength) {
                        errors.add(Error.CREATOR.createFromParcel(parcel))
                    }
                }
                val messages = parcel.createStringArrayList()
                var codedMessages: MutableList<CodedMessage>? = null
                if (parcel.readInt() != 0) {
                    val codedMessageLength = parcel.readInt()
                    codedMessages = ArrayList(codedMessageLength)
                    for (i in 0 until codedMessageLength) {
                        codedMessages.add(CodedMessage.CREATOR.createFromParcel(parcel))
                    }
                }
                val mustSchedule = parcel.readInt() != 0
                val allowsTips = parcel.readInt() != 0
                var availabileDeliveryWindows: MutableList<DeliveryWindow>? = null
                if (parcel.readInt() != 0) {
                    val availabileDeliveryWindowsLength = parcel.readInt()
                    availabileDeliveryWindows = ArrayList(availabileDeliveryWindowsLength)
                    for (i in 0 until availabileDeliveryWindowsLength) {
                        availabileDeliveryWindows.add(DeliveryWindow.CREATOR.createFromParcel(parcel))
                    }
                }
                val availableDeliveryType = parcel.readInt()
                val deliveryType = parcel.readInt()
                var deliveryOptions: MutableList<DeliveryOption>? = null
                if (parcel.readInt() != 0) {
                    val deliveryOptionsLength = parcel.readInt()
                    deliveryOptions = ArrayList(deliveryOptionsLength)
                    for (i in 0 until deliveryOptionsLength) {
                        deliveryOptions.add(DeliveryOption.CREATOR.createFromParcel(parcel))
                    }
                }
                val selectedDelivery = parcel.readString()
                // The arguments are positional and must follow the constructor's parameter order,
                // not the order in which they were read.
                return Delivery(name, store, cartItems, lineItems, errors, messages, codedMessages,
                        mustSchedule, allowsTips, availabileDeliveryWindows, availableDeliveryType, deliveryType, deliveryOptions, selectedDelivery
                )
            }

            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract requires.
            override fun newArray(size: Int): Array<Delivery?> {
                return arrayOfNulls(size)
            }
        }

        private val TAG = Delivery::class.java.name

        @JvmStatic
        fun bucketAvailableDeliveries(includeAsap: Boolean, availableDeliveryWindows: List<DeliveryWindow>): ArrayList<DeliveryWindowBucket> {
            // The flag starts as already-added when ASAP is not wanted, so the ASAP branch below
            // runs at most once and only when includeAsap is true.
            var asapAvailabilityAdded = !includeAsap
            val buckets = ArrayList<DeliveryWindowBucket>()
            val bucketMap: MutableMap<String, DeliveryWindowBucket> = LinkedHashMap()
            for (adw in availableDeliveryWindows) {
                // A window without labels is skipped entirely, so it creates no bucket and cannot
                // receive the ASAP entry.
                val labels = adw.getLabels() ?: continue
                val bucketKey = labels.day + labels.date

                // Initialize day bucket if it does not exist yet.
                if (!bucketMap.containsKey(bucketKey)) {
                    bucketMap[bucketKey] = DeliveryWindowBucket(labels.day, labels.date, labels.tracking)
                }
                val bucket = bucketMap[bucketKey]

                // When requested, the first labelled window's bucket gets an ASAP entry.
                if (!asapAvailabilityAdded) {
                    // ASAP is added before the current window's own entry, so it is listed first
                    // in that day's bucket.
                    bucket?.addDeliveryWindows("ASAP", "ASAP", true)
                    asapAvailabilityAdded = true
                }
                // A missing value becomes an empty string, and a missing status counts as
                // available (true).
                bucket?.addDeliveryWindows(adw.value ?: "", labels.time, adw.status ?: true)
            }
            // Copies the buckets into the result list in the map's insertion order; an empty
            // input, or one whose windows all lack labels, yields an empty list.
            if (bucketMap.isNotEmpty()) {
                for ((_, deliveryWindowBucket) in bucketMap) {
                    deliveryWindowBucket.let { buckets.add(it) }
                }
            }
            return buckets
        }
    }
}
