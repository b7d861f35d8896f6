/*
 * Models one order as Gson maps it from JSON and lets it pass between Android components as a
 * Parcelable. Most query methods walk the storeOrders list to decide whether the whole order is
 * cancelable, voided, completed, shipped or out for delivery. updateOrderItemsWithCachedBadges
 * changes the items nested inside each store order in place. writeToParcel and CREATOR must handle
 * fields in the same order. Each nullable object, list or Int is preceded by an int flag.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.zennetra.Zennetra.util.OrderTools
import com.google.gson.annotations.SerializedName

/**
 * CREATOR passes values to this constructor by position. Adding or reordering a property must be
 * mirrored both there and in writeToParcel, or fields will be read into the wrong slots.
 */
data class Order(
    @SerializedName("order_id") var orderId : Int? = 0,
    @SerializedName("receipt_summary") var receipt : MutableList<ReceiptLine>? = null,
    @SerializedName("time_placed_utc") var timePlacedUtc : String? = null,
    @SerializedName("time_placed_local") var timePlacedLocal : String? = null,
    @SerializedName("time_placed_local_formatted") var timePlacedLocalFormatted : String? = null,
    @SerializedName("time_placed_ago_label") var timePlacedAgoLabel : String? = null,
    @SerializedName("order_total") var orderTotal : String? = null,
    @SerializedName("adjusted_order_total") var adjustedOrderTotal: String? = null,
    @SerializedName("order_items") var orderItems: ArrayList<OrderItem>? = ArrayList(),
    @SerializedName("delivery_address") var deliveryAddress : Address? = null,
    @SerializedName("store_orders") var storeOrders : ArrayList<StoreOrder>? = ArrayList(),
    // Delivery Details
    @SerializedName("delivery_minutes") var deliveryMinutes : String? = null,
    @SerializedName("tracking_url") var trackingUrl: String? = null,
    @SerializedName("tracking_token") var trackingToken: String? = null,
    @SerializedName("share_url") var shareUrl : String? = null,

    // Order Details
    @SerializedName("buyer") var buyer: Buyer? = null,
    @SerializedName("recipient") var recipient:Recipient? = null,
    @SerializedName("gift_message") var giftMessage : String? = null,
    @SerializedName("currency_code") var currencyCode : String? = null,
    @SerializedName("credit_card_type") var creditCardType : String? = null,
    @SerializedName("credit_card_last_four_digits") var creditCardLastFourDigits : String? = null,

    // Charges
    @SerializedName("order_comment") var orderComment: String? = null,

    @SerializedName("tip") var tip: String? = null,
    @SerializedName("tax") var tax: String? = null,
    @SerializedName("service_fee") var serviceFee: String? = null,
    @SerializedName("delivery_fee") var deliveryFee: String? = null,
    @SerializedName("item_subtotal") var itemSubtotal: String? = null,

    @SerializedName("promo_code_discount") var promoCodeDiscount: String? = null,
    @SerializedName("promo_code_id") var promoCodeId: Int? = 0,
    @SerializedName("promo_code") var promoCode: PromoCode? = null,

    @SerializedName("is_gift") var isGift: Boolean = false,
    @SerializedName("gift_recipient_url") var giftRecipientUrl: String? = null

) : Parcelable {

    // The adjusted total wins when it has text. Null or "" falls back to orderTotal, so adjusted
    // "" with total "12.50" returns "12.50".
    fun getCurrentOrderTotal(): String? {
        return if (adjustedOrderTotal.isNullOrEmpty() ) orderTotal else adjustedOrderTotal
    }

    // Returns true when storeOrders is null or empty, because the loop never runs. A single store
    // order that is not user-adjustable makes the result false.
    fun allOrdersCancelable() : Boolean{

        storeOrders?.forEach {
            if (!it.isUserAdjustable){
                return false
            }
        }

        return true
    }

    // Builds a fresh list on each call. A null storeOrders gives an empty list.
    fun getListOfStoreOrderIdsAsStrings() : ArrayList<String>{
        var ids = arrayListOf<String>()
        storeOrders?.forEach {
            ids.add(it.storeOrderId.toString() )
        }

        return ids
    }

    // Sums quantities rather than counting lines, so items with quantities 2 and 3 give 5. Every
    // item must carry a non-null quantity because of the !! below.
    fun getNumItems() : Int{
        var quantity = 0
        orderItems?.let {
            orderItems!!.forEach{ it ->
                quantity += it.quantity!!
            }
        }
        return quantity
    }

    // Counts store orders, not items, that OrderTools.isVoided accepts. Null storeOrders gives 0.
    fun getNumberOfVoidedOrders() : Int {
        var quantity = 0
        storeOrders?.let { storeOrders ->
            storeOrders.forEach{ it ->
                // A missing status is checked as -1
                if (OrderTools.isVoided(it.status ?: -1)){
                    quantity += 1
                }
            }
        }
        return quantity
    }

    // Null or empty storeOrders means nothing is unhandled.
    fun hasUnhandledOrderTypes(): Boolean {

        if (storeOrders.isNullOrEmpty())
            return false

        val orderTypes = mutableListOf<Int>()
        // Store orders with no delivery type are skipped, so they never count as unhandled.
        storeOrders!!.filter { it.deliveryType != null }.forEach { storeOrder ->
            storeOrder.deliveryType?.let { orderTypes.add(it)  }
        }

        // A type is unhandled only if OrderTools matches it as none of on-demand, scheduled or
        // shipping. For example, one unmatched type among several matched ones still returns true.
        orderTypes.forEach { orderType ->
            if (!OrderTools.containsOnDemand(orderType) && !OrderTools.containsScheduled(orderType) && !OrderTools.containsShipping(orderType)){
                return true
            }
        }

        return false
    }

    // Compares the raw status to 7 instead of going through OrderTools. storeOrders must be
    // non-null here. The size check makes an empty list return false rather than true.
    fun isAllVoided(): Boolean {
        var counter = 0
        storeOrders!!.forEach { it ->
            if (it.status == 7){
                counter += 1
            }
        }
        return storeOrders!!.size > 0 && counter == storeOrders!!.size
    }

    // Same counting pattern with status 6. The result is true only when every store order has it
    // and there is at least one.
    fun isCompleted(): Boolean {
        var counter = 0
        storeOrders!!.forEach { it ->
            if (it.status == 6){
                counter += 1
            }
        }

        return storeOrders!!.size > 0 && counter == storeOrders!!.size
    }

    // Either status 6 or 70 counts for each store order. Statuses [6, 70] give true, while [6, 3]
    // give false.
    fun isCompletedOrShipped(): Boolean {
        var counter = 0
        storeOrders!!.forEach { it ->
            if (it.status == 6 || it.status == 70){
                counter += 1
            }
        }

        return storeOrders!!.size > 0 && counter == storeOrders!!.size
    }

    // One store order with status 3 or 4 is enough to return true. storeOrders must be non-null.
    fun isOutForDelivery(): Boolean{
        storeOrders!!.forEach { it ->
            if (it.status == 3 || it.status == 4){
                return true
            }
        }
        return false
    }

    // Does nothing when the map or storeOrders is null or empty. It reads the items inside each
    // store order, not the top-level orderItems list.
    fun updateOrderItemsWithCachedBadges(badgeMap: HashMap<Int, Badge?>? ) {
        if (badgeMap.isNullOrEmpty()){
            return
        }

        if (this.storeOrders.isNullOrEmpty()){
            return
        }

        for (storeOrder in this.storeOrders!!){
            if (storeOrder.orderItems.isNullOrEmpty()){
                continue
            }
            for (orderItem in storeOrder.orderItems!!){
                try {
                    // A key that is present but mapped to null makes the !! below throw. The catch
                    // then logs it and moves on to the next item, leaving that item's badges
                    // unchanged.
                    if (badgeMap.containsKey(orderItem.catalogItemId) ) {
                        val name = badgeMap[orderItem.catalogItemId]!!.label
                        val code = badgeMap[orderItem.catalogItemId]!!.code
                        // Any existing badges on a matched item are replaced by a single-element
                        // list. It holds a new Badge built from the cached label and code, with ""
                        // as its middle argument.
                        var badges = arrayListOf<Badge>()
                        badges.add(Badge(name, "", code ))
                        orderItem.badges = badges
                    }
                } catch (e:NullPointerException){
                    Log.e("Order", e.toString())
                }
            }
        }

    }

    override fun describeContents() = 0

    // Every nullable object, list or Int is written as an int flag: 0 for null, or 1 followed by
    // its data. Strings go through writeString, which records null itself. Nested models write
    // themselves with their own writeToParcel.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        when(orderId) { null -> writeInt(0)
            else -> { writeInt(1); writeInt(orderId!!)
            } }
        when(receipt) { null -> writeInt(0)
            else -> {
                writeInt(1)
                // The size goes before the elements so the reader knows how many to pull back.
                // This uses repeat(size) in CREATOR.
                writeInt(receipt!!.size)
                receipt!!.forEach{ v ->
                    v.writeToParcel(this, flags)
                }
            }
        }
        writeString(timePlacedUtc)
        writeString(timePlacedLocal)
        writeString(timePlacedLocalFormatted)
        writeString(timePlacedAgoLabel)
        writeString(orderTotal)
        writeString(adjustedOrderTotal)
        when(orderItems) { null -> writeInt(0)
            else -> { writeInt(1)
                writeInt(orderItems!!.size)
                orderItems!!.forEach{ v -> v.writeToParcel(this, flags)
                } } }
        when(deliveryAddress) { null -> writeInt(0)
            else -> { writeInt(1); deliveryAddress!!.writeToParcel(this, flags)
            } }

        when(storeOrders) { null -> writeInt(0)
            else -> { writeInt(1)
                writeInt(storeOrders!!.size)
                storeOrders!!.forEach{ v -> v.writeToParcel(this, flags) } } }
        writeString(deliveryMinutes)
        writeString(trackingUrl)
        writeString(trackingToken)
        writeString(shareUrl)
        when(buyer) { null -> writeInt(0)
            else -> { writeInt(1); buyer!!.writeToParcel(this, flags) } }
        when(recipient) { null -> writeInt(0)
            else -> { writeInt(1); recipient!!.writeToParcel(this, flags) } }
        writeString(giftMessage)
        writeString(currencyCode)
        writeString(creditCardType)
        writeString(creditCardLastFourDigits)
        writeString(orderComment)
        writeString(tip)
        writeString(tax)
        writeString(serviceFee)
        writeString(deliveryFee)
        writeString(itemSubtotal)
        writeString(promoCodeDiscount)

        // Even the default 0 is written with flag 1, so it reads back as 0 rather than null.
        when(promoCodeId) { null -> writeInt(0)
            else -> { writeInt(1); writeInt(promoCodeId!!) } }

        when(promoCode) { null -> writeInt(0)
            else -> {
                writeInt(1)
                promoCode!!.writeToParcel(this, flags); } }


        // The Boolean is stored as 1 or 0, and CREATOR maps any non-zero int back to true.
        writeInt(if (isGift) 1 else 0)
        writeString(giftRecipientUrl)
    }
    companion object {
        /**
         * Reads arguments in constructor order, which matches the write order above. Each
         * conditional consumes its flag first and then the payload only when the flag is non-zero.
         * Skipping or adding one read would shift every later field. The receipt list is rebuilt
         * as an ArrayList.
         */
        @JvmField val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
            override fun createFromParcel(source: Parcel): Order = Order(
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else ArrayList<ReceiptLine>().apply { repeat(source.readInt()) { this.add(ReceiptLine.CREATOR.createFromParcel(source))
                } },
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else ArrayList<OrderItem>().apply { repeat(source.readInt()) { this.add(OrderItem.CREATOR.createFromParcel(source))
                } },
                if (source.readInt() == 0) null else Address.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else ArrayList<StoreOrder>().apply { repeat(source.readInt()) { this.add(StoreOrder.CREATOR.createFromParcel(source))
                } },
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else Buyer.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else Recipient.CREATOR.createFromParcel(source),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else PromoCode.CREATOR.createFromParcel(source),
                source.readInt() != 0,
                source.readString()
            )
            // Used by the platform when creating arrays of parcelled orders; slots start as null.
            override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
        }
    }
}
