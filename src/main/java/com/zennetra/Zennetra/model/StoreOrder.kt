/*
 * Holds one store order as parsed by Gson from JSON, and lets Android pass it between components
 * as a Parcelable. Display strings sit beside raw Double amounts. The computed getters read the
 * adjustment list and the lineItems map to give the current total and the bag fee and bottle
 * deposit lines. writeToParcel and CREATOR.createFromParcel form one hand-written format: every
 * field is written and read in the same fixed order, with a 0/1 flag before each nullable value
 * and a count before each list or map, so any field change must be made in both places in step.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.zennetra.Zennetra.util.OrderTools
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The SerializedName keys bind JSON names to fields, and most amounts come twice, as a formatted
 * String and as a _raw Double. orderItemAdjustments is a list of untyped maps, so Gson fills them
 * with Double numbers and String values. Its default is a list holding one empty map, not an empty
 * list.
 */
data class StoreOrder(
        @SerializedName("order_id") var orderId: Int? = 0,
        @SerializedName("store_order_id") var storeOrderId: Int? = 0,
        @SerializedName("success") var success: Boolean = false,
        @SerializedName("store") var store: Store?,
        @SerializedName("receipt_summary") var receipt: List<ReceiptLine>? = null,
        @SerializedName("order_total") var orderTotal: String?,
        @SerializedName("order_total_raw") var orderTotalRaw: Double = 0.0,
        @SerializedName("order_item_adjustments") var orderItemAdjustments: List<Map<String, Any>?>? = listOf(emptyMap()),
        @SerializedName("tip") var tip: String?,
        @SerializedName("tip_raw") var tipRaw: Double = 0.0,
        @SerializedName("billing_tax") var billingTax: String?,
        @SerializedName("billing_tax_raw") var billingTaxRaw: Double = 0.0,
        @SerializedName("delivery_fee_raw") var deliveryFeeRaw: Double = 0.0,
        @SerializedName("item_subtotal") var itemSubtotal: String?,
        @SerializedName("item_subtotal_raw") var itemSubtotalRaw: Double = 0.0,
        @SerializedName("promo_code_discount") var promoCodeDiscount: String?,
        @SerializedName("promo_code_discount_raw") var promoCodeDiscountRaw: Double = 0.0,
        @SerializedName("latitude") var latitude: Double = 0.0,
        @SerializedName("longitude") var longitude: Double = 0.0,
        @SerializedName("status") var status: Int? = 0,
        @SerializedName("status_label") var statusLabel: String?,
        @SerializedName("driver") var driver: Driver?,
        @SerializedName("driver_label") var driverLabel: String?,
        @SerializedName("order_items") var orderItems: List<OrderItem>? = emptyList(),
        @SerializedName("promo_code") var promoCode: PromoCode?,
        @SerializedName("error") var error: String?,
        @SerializedName("deliver_at") var deliverAt: String?,
        @SerializedName("deliver_at_label") var deliverAtLabel: String?,
        @SerializedName("deliver_at_end") var deliverAtEnd: String?,
        @SerializedName("delivery_type") var deliveryType: Int? = 0,
        @SerializedName("formatted_delivery_time") var formattedDeliveryTime: String?,
        @SerializedName("delivery_minutes") var deliveryMinutes: String?,
        @SerializedName("currency_code") var currencyCode: String?,
        @SerializedName("shipments") var shipments: List<Shipment>? = emptyList(),
        @SerializedName("is_gift") var isGift: Boolean = false,
        @SerializedName("is_user_adjustable") var isUserAdjustable: Boolean = false,
        @SerializedName("map_image_url") var mapImageUrl: String?,
        @SerializedName("line_items") var lineItems: Map<String, ReceiptLine>? = mapOf(),
        @SerializedName("active_courier_delivery") var activeCourierDelivery: ActiveCourierDeliveryModel? = null,
        @SerializedName("has_courier_delivery") var hasCourierDelivery: Boolean = false
) : Parcelable {

    // Gives the total of the last adjustment with status 6, formatted by OrderTools, or orderTotal
    // when there is no such adjustment.
    val currentOrderTotal: String?
        get() {
            // Starts from the server total so every failure path below still returns it.
            var rtnOrderTotal = orderTotal

            // A null adjustment (!!), a missing or non-Double status, a missing order_total or an
            // unparsable number all throw, and the catch then keeps orderTotal. The default list
            // of one empty map lands here, because a null status cannot be cast to Double.
            try {
                orderItemAdjustments?.let { adjustments ->
                    if (adjustments.isNotEmpty()) {
                        // Gson parses status as a Double, so 6.0 is cast and truncated to the Int
                        // 6 before the compare.
                        val adjustmentsSubmitted = adjustments.filter {
                            (it!!["status"] as Double).toInt() == 6
                        }

                        // Only the latest matching entry counts: with statuses [6.0, 2.0, 6.0],
                        // the third map's order_total is used.
                        if (adjustmentsSubmitted.isNotEmpty()) {
                            // order_total arrives as a String, e.g. "31.5", which is parsed to
                            // 31.5 and then passed to formatDoubleToPrice.
                            rtnOrderTotal = OrderTools.formatDoubleToPrice((adjustmentsSubmitted.last()!!["order_total"] as String).toDouble())
                        }
                    }
                }
            } catch (exc: java.lang.Exception) {
                // malformed adjustments fall back to the original order total
            }

            return rtnOrderTotal
        }

    // Raw-number counterpart of currentOrderTotal: the last adjustment with status 6, rounded to
    // two decimals, else orderTotalRaw.
    val currentOrderTotalRaw: Double
        get() {
            var rtnValue = orderTotalRaw

            // Casts, a null adjustment or a bad number throw into the catch below, which leaves
            // orderTotalRaw in place.
            try {
                orderItemAdjustments?.let { adjustments ->
                    if (adjustments.isNotEmpty()) {
                        val adjustmentsSubmitted = adjustments.filter {
                            // Compares the boxed value to 6.0 directly, so a missing status is
                            // simply false. The default list of one empty map therefore filters to
                            // nothing rather than throwing.
                            it!!["status"] == 6.0
                        }

                        if (adjustmentsSubmitted.isNotEmpty()) {
                            val formatted = String.format(Locale.US, "%.2f", (adjustmentsSubmitted.last()!!["order_total"] as String).toDouble())
                            rtnValue = String.format(formatted).toDouble()
                        }
                    }
                }
            } catch (exc: java.lang.Exception) {
                // malformed adjustments fall back to the original raw order total
            }

            return rtnValue
        }

    // True while the driver is on the way (local delivery status; shipping has its own codes).
    val isEnRoute: Boolean
        get() = status == OrderTools.ORDER_STATUS_ENROUTE

    // BAG FEE
    fun hasBagFee(): Boolean {
        // Null and empty maps both give false. Only the presence of the "bag_fee" key is checked,
        // not its contents.
        return !lineItems.isNullOrEmpty() && lineItems!!.containsKey("bag_fee")
    }

    // getValue throws NoSuchElementException when "bag_fee" is absent, so this getter needs
    // hasBagFee() to be true first. It is "" only when lineItems is null or the line has no
    // display name.
    val bagFeeDisplayLabel: String
        get() {
            var rtnValue = ""
            lineItems?.let {
                it.getValue("bag_fee").let { line ->
                    rtnValue = line.displayName ?: ""
                }
            }
            return rtnValue
        }

    // Same precondition as bagFeeDisplayLabel: a non-null map without "bag_fee" throws instead of
    // returning "".
    val bagFeeDisplayValue: String
        get() {
            var rtnValue = ""
            lineItems?.let {
                it.getValue("bag_fee").let { line ->
                    rtnValue = line.displayValue ?: ""
                }
            }
            return rtnValue
        }

    // Mirrors hasBagFee for the "bottle_deposit" key. Null or empty lineItems gives false.
    @Suppress("RedundantIf")
    fun hasBottleDeposit(): Boolean {
        return !lineItems.isNullOrEmpty() && lineItems!!.containsKey("bottle_deposit")
    }

    // getValue throws when "bottle_deposit" is missing from a non-null map, so check
    // hasBottleDeposit() first.
    val bottleDepositLabel: String
        get() {
            var rtnValue = ""
            lineItems?.let {
                it.getValue("bottle_deposit").let { line ->
                    rtnValue = line.displayName ?: ""
                }
            }
            return rtnValue
        }

    // Returns the deposit's displayValue, or "" when lineItems is null or the value is null. It
    // throws like bottleDepositLabel when the key is absent.
    val bottleDepositDisplayValue: String
        get() {
            var rtnValue = ""
            lineItems?.let {
                it.getValue("bottle_deposit").let { line ->
                    rtnValue = line.displayValue ?: ""
                }
            }
            return rtnValue
        }

    // Counts units, not lines: items with quantities 2 and 3 give 5. Null or empty orderItems
    // gives 0.
    fun getNumItems(): Int {
        var result = 0
        orderItems?.let {
            for (item in it) {
                result += item.quantity
            }
        }
        return result
    }

    // 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Each write here must have a matching read at the same position in createFromParcel. An
    // extra, missing or reordered write shifts every later read.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable Ints are a flag then the value: 42 writes 1, 42, while null writes only 0.
        if (orderId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(orderId!!)
        }
        if (storeOrderId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(storeOrderId!!)
        }
        out.writeInt(if (success) 1 else 0)
        if (store == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            store!!.writeToParcel(out, flags)
        }
        // Lists are written as flag 1, the element count, then each element's own parcel form. A
        // null list is the single 0.
        if (receipt == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(receipt!!.size)
            for (receiptLine in receipt!!) {
                receiptLine.writeToParcel(out, flags)
            }
        }
        out.writeString(orderTotal)
        out.writeDouble(orderTotalRaw)
        // Each adjustment map is written as a per-map null flag, its entry count, then key/value
        // pairs. writeValue tags each value with its type, so values must be of a kind Parcel
        // supports.
        if (orderItemAdjustments == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(orderItemAdjustments!!.size)
            val iterator = orderItemAdjustments!!.iterator()
            while (iterator.hasNext()) {
                val adjustment = iterator.next()
                if (adjustment == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeInt(adjustment.size)
                    for (entry in adjustment.entries) {
                        out.writeString(entry.key)
                        out.writeValue(entry.value)
                    }
                }
            }
        }
        // Nullable Strings need no flag, since writeString and readString carry null themselves.
        out.writeString(tip)
        out.writeDouble(tipRaw)
        out.writeString(billingTax)
        out.writeDouble(billingTaxRaw)
        out.writeDouble(deliveryFeeRaw)
        out.writeString(itemSubtotal)
        out.writeDouble(itemSubtotalRaw)
        out.writeString(promoCodeDiscount)
        out.writeDouble(promoCodeDiscountRaw)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        if (status == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(status!!)
        }
        out.writeString(statusLabel)
        if (driver == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            driver!!.writeToParcel(out, flags)
        }
        out.writeString(driverLabel)
        if (orderItems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(orderItems!!.size)
            for (orderItem in orderItems!!) {
                orderItem.writeToParcel(out, flags)
            }
        }
        if (promoCode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            promoCode!!.writeToParcel(out, flags)
        }
        out.writeString(error)
        out.writeString(deliverAt)
        out.writeString(deliverAtLabel)
        out.writeString(deliverAtEnd)
        if (deliveryType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(deliveryType!!)
        }
        out.writeString(formattedDeliveryTime)
        out.writeString(deliveryMinutes)
        out.writeString(currencyCode)
        if (shipments == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(shipments!!.size)
            for (shipment in shipments!!) {
                shipment.writeToParcel(out, flags)
            }
        }
        // Booleans go as 1 or 0 ints and are read back as readInt() != 0.
        out.writeInt(if (isGift) 1 else 0)
        out.writeInt(if (isUserAdjustable) 1 else 0)
        out.writeString(mapImageUrl)

        // Map entries are written as key then ReceiptLine, in the map's iteration order.
        if (lineItems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(lineItems!!.size)
            for ((key, value) in lineItems!!) {
                out.writeString(key)
                value.writeToParcel(out, flags)
            }
        }

        // Optional nested Parcelables delegate to their own writeToParcel after the presence flag.
        if (activeCourierDelivery == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            activeCourierDelivery!!.writeToParcel(out, flags)
        }

        // The last value in the stream; createFromParcel reads it as its final argument.
        out.writeInt(if (hasCourierDelivery) 1 else 0)
    }


    // Android finds the creator through a static CREATOR field, which this named companion
    // supplies. The constructor arguments are positional and follow the same order as
    // writeToParcel, so each readInt flag decides whether the matching value follows. Lists come
    // back as ArrayList and maps as LinkedHashMap, which keeps the written entry order. Adjustment
    // values are restored with readValue using this class's class loader.
    companion object CREATOR : Parcelable.Creator<StoreOrder> {
        override fun createFromParcel(parcel: Parcel) = StoreOrder(
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt() != 0,
                parcel.readInt().let { if (it == 0) null else Store.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else ArrayList<ReceiptLine>().also { out -> repeat(parcel.readInt()) { out.add(ReceiptLine.CREATOR.createFromParcel(parcel)) } } },
                parcel.readString(),
                parcel.readDouble(),
                parcel.readInt().let { if (it == 0) null else ArrayList<Map<String, Any>?>().also { out -> repeat(parcel.readInt()) { out.add(parcel.readInt().let { it2 -> if (it2 == 0) null else LinkedHashMap<String, Any>().also { out2 -> repeat(parcel.readInt()) { out2[parcel.readString()] = parcel.readValue(StoreOrder::class.java.classLoader) } } }) } } },
                parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else Driver.CREATOR.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else ArrayList<OrderItem>().also { out -> repeat(parcel.readInt()) { out.add(OrderItem.CREATOR.createFromParcel(parcel)) } } },
                parcel.readInt().let { if (it == 0) null else PromoCode.CREATOR.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else ArrayList<Shipment>().also { out -> repeat(parcel.readInt()) { out.add(Shipment.CREATOR.createFromParcel(parcel)) } } },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else LinkedHashMap<String, ReceiptLine>().also { out -> repeat(parcel.readInt()) { out[parcel.readString()] = ReceiptLine.CREATOR.createFromParcel(parcel) } }},
                parcel.readInt().let { if (it == 0) null else ActiveCourierDeliveryModel.CREATOR.createFromParcel(parcel)},
                parcel.readInt() != 0)

        /**
         * Returns an array of nulls of the given size, as the Parcelable.Creator contract expects.
         */
        override fun newArray(size: Int) = arrayOfNulls<StoreOrder>(size)
    }

}
