package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.util.BranchTools
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.OrderTools
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.math.BigInteger
import java.security.MessageDigest

// This is one part of the AnalyticsTracker object. It holds the screen and event
// tracking functions for store orders, barcode scans, checkout steps, product impressions
// and iterable messages, plus the helpers they use to build and send events.
// Members used here but declared in other parts:
//   private fun getCurrency(currencyCode: String): u0.a.b.s0.e
//   private fun buildCartContents(): List<EventStreamEvent.CartContent>
//   @Synchronized fun getTracker(context: Context): Tracker?
//   private fun formatTimestamp(): String
//   fun sendEvent(event: EventStreamEvent)
//   private fun checkoutPaymentLabel(isGift: Boolean): String
//   private fun trackEvent(tracker: Tracker, category: String, action: String, label: String, value: Long? = null, hits: ArrayList<*>? = null, productAction: ProductAction? = null, eventProductAction: EventStreamProductAction? = null, impressions: ArrayList<*>? = null, advertising: EventStreamAdvertising? = null, nonInteraction: Boolean = false)
@Instrumented
object AnalyticsTracker {

    // ======================== Orders/Purchase ========================

    fun trackCheckoutStarted(context: Context) {
        // The !! throws a NullPointerException if getTracker returns null. Every tracker-based
        // function here relies on this.
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        trackEvent(tracker, "ecommerce", "checkout", "Review", 4)
    }

    fun trackCheckoutPayment(context: Context, isGiftCheckout: Boolean) {
        val tracker = getTracker(context)!!
        // The screen name and the event label are the same string for a given gift flag.
        tracker.setScreenName(checkoutPaymentLabel(isGiftCheckout))

        val label = checkoutPaymentLabel(isGiftCheckout)
        trackEvent(tracker, "ecommerce", "checkout", label, 3)
    }

    fun trackPlaceOrder(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        trackEvent(tracker, "Navigation", "Checkout Review Order-Place Order", "Order Summary")
    }

    fun trackOrderPurchase(context: Context, order: Order) {
        // This runs before any event is built, so every event below reads the items after the
        // cached badges are applied.
        order.updateOrderItemsWithCachedBadges(App.instance.cart.cachedBadges)

        val user = App.instance.user
        // The email is lowercased before hashing so that different casings of one address give one
        // hash. A user with no email gets an empty string; with no user at all the field is left
        // off the events below.
        val emailHash = user?.email?.lowercase()?.let { hashMd5(it) } ?: ""
        // Comparing with true turns a null user or a null flag into false, so those buyers count
        // as "Returning".
        val isFirstTimeBuyer = user?.isFirstTimeBuyer == true
        val firstTimeBuyerString = if (isFirstTimeBuyer) "1" else "0"
        val customerStatus = if (isFirstTimeBuyer) "New" else "Returning"

        createBranchEvent(u0.a.b.s0.a.PURCHASE)
            .g("screen_name", "OrderReview")
            .o("${order.orderId}")
            .n(OrderTools.formatPriceToDouble(order.currentOrderTotal))
            .k(order.promoCode?.redemptionCode)
            .l(getCurrency(order.currencyCode))
            .g("promo_code_discount", order.promoCodeDiscount)
            .g("first_time_buyer", firstTimeBuyerString)
            .g("customerStatus", customerStatus)
            .also { if (user != null) it.g("emailHash", emailHash) }
            .also { event ->
                order.orderItems?.forEach { item ->
                    event.f(
                        u0.a.a.a().d("${item.catalogItemId}")
                            .e(
                                u0.a.b.s0.d()
                                    .d(item.name)
                                    .e(item.quantity.toDouble())
                                    .c(item.unitPriceRaw, getCurrency(order.currencyCode))
                                    .a("item_id", "${item.itemId}")
                            )
                    )
                }
            }
            .j(context)

        // Only first-time buyers get this second event. It repeats the purchase fields except the
        // currency.
        if (customerStatus == "New") {
            createBranchEvent(u0.a.b.s0.a.ACHIEVE_LEVEL)
                .g("screen_name", "OrderReview")
                .o("${order.orderId}")
                .n(OrderTools.formatPriceToDouble(order.currentOrderTotal))
                .k(order.promoCode?.redemptionCode)
                .g("promo_code_discount", order.promoCodeDiscount)
                .g("first_time_buyer", firstTimeBuyerString)
                .g("customerStatus", customerStatus)
                .also { if (user != null) it.g("emailHash", emailHash) }
                .also { event ->
                    order.orderItems?.forEach { item ->
                        event.f(
                            u0.a.a.a().d("${item.catalogItemId}")
                                .e(
                                    u0.a.b.s0.d()
                                        .d(item.name)
                                        .e(item.quantity.toDouble())
                                        .c(item.unitPriceRaw, getCurrency(order.currencyCode))
                                        .a("item_id", "${item.itemId}")
                                )
                        )
                    }
                }
                .j(context)
        }

        // Each order item sends one custom event, so three items send three. A null or empty item
        // list sends none.
        order.orderItems?.forEach { orderItem ->
            val brandName = orderItem.brandName
            // The empty fallback covers only the two brand fields. The item JSON below uses a
            // string template, so a null brand appears there as the text "null".
            val supplierBrand = brandName ?: ""
            // This is the line total for the item, e.g. quantity 3 at unit price 4.5 gives 13.5.
            val itemPrice = orderItem.quantity * orderItem.unitPriceRaw
            createCustomBranchEvent("ITEM_PURCHASE")
                .g("screen_name", "OrderReview")
                .o("${order.orderId}")
                .n(OrderTools.formatPriceToDouble(order.currentOrderTotal))
                .k(order.promoCode?.redemptionCode)
                .m(supplierBrand)
                .g("event_alias", supplierBrand)
                .g("promo_code_discount", order.promoCodeDiscount)
                .g("first_time_buyer", firstTimeBuyerString)
                .g("customerStatus", customerStatus)
                .g("item", GsonInstrumentation.toJson(Gson(), BranchTools.ItemPurchaseObject(
                    "${orderItem.quantity}",
                    "${orderItem.unitPriceRaw}",
                    "$itemPrice",
                    "${orderItem.brandName}",
                    "${orderItem.brandId}",
                    "${orderItem.productName}",
                    "${orderItem.catalogItemId}",
                    "${orderItem.name}",
                    "${orderItem.variantId}"
                )))
                .also { if (user != null) it.g("emailHash", emailHash) }
                .j(context)
        }
    }

    // ======================== Registration/Account ========================

    fun trackRegistrationComplete(context: Context, screenName: String) {
        // The hash is attached inside apply only when a user exists. A user without an email still
        // gets the field, set to an empty string.
        createBranchEvent(u0.a.b.s0.a.COMPLETE_REGISTRATION)
            .apply {
                val user = App.instance.user
                if (user != null) {
                    var emailHash = ""
                    user.email?.lowercase()?.let { emailHash = hashMd5(it) }
                    g("emailHash", emailHash)
                }
            }
            .g("screen_name", screenName)
            .j(context)
    }

    // ======================== Search/Navigation ========================

    fun trackSearchNavigation(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")

        trackEvent(tracker, "Navigation", "Search", "Barcode Scanner")
    }

    // ======================== Product Interaction ========================

    fun trackProductImpressions(
        context: Context,
        catalogItemId: String,
        variantId: String,
        timing: String,
        impressions: List<StoreSummary>,
        screenName: String
    ) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val labelBuilder = StringBuilder()

        // The label packs the item and every store into one string. For example, item "12",
        // variant "34", timing "A", and one store with id 5, rating 4.5, price 10, min 20, fee 2
        // and no ETA give "CI12-MI34-D-A|S5-R4.5-P10-M20-F2-EL0-EH0-ED60 Min". With no
        // impressions, only the "CI…-A" head is sent.
        labelBuilder.append("CI").append(catalogItemId)
        labelBuilder.append("-MI").append(variantId)
        labelBuilder.append("-").append("D")
        labelBuilder.append("-").append(timing)
        // Each store adds its own "|S" segment, so the label grows with the size of the
        // impressions list.
        for (impression in impressions) {
            labelBuilder.append("|S").append(impression.storeId)
            labelBuilder.append("-R").append(impression.rating)
            labelBuilder.append("-P").append(impression.price)
            labelBuilder.append("-M").append(impression.min)
            // The first comparison always holds, so the fee and ETA parts are added only when
            // timing is "A".
            if ("D" == "D" && timing == "A") {
                labelBuilder.append("-F").append(impression.fee)
                // When there is no ETA model, fixed placeholders are written so every store
                // segment keeps the same fields.
                if (impression.etaModel != null) {
                    labelBuilder.append("-EL").append(impression.etaModel?.low)
                    labelBuilder.append("-EH").append(impression.etaModel?.high)
                    labelBuilder.append("-ED").append(impression.etaModel?.display)
                } else {
                    labelBuilder.append("-EL").append("0")
                    labelBuilder.append("-EH").append("0")
                    labelBuilder.append("-ED").append("60 Min")
                }
            }
        }

        trackEvent(tracker, "ecommerce", "detailImpression", labelBuilder.toString())
    }

    fun trackProductFavorite(context: Context, favorited: Boolean, catalogItemId: String, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        trackEvent(
            tracker,
            "Product",
            "$screenName(${if (favorited) "Favorited" else "Unfavorited"})",
            "Location:PDP|CatalogItem:$catalogItemId"
        )
    }

    fun trackQuantitySelected(
        context: Context,
        catalogItemId: String,
        variantId: String,
        storeId: String,
        oldQuantity: String,
        newQuantity: String,
        screenName: String
    ) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        trackEvent(
            tracker,
            "Product",
            "Quantity Selected",
            "CatalogItem:$catalogItemId|Variant:$variantId|Store:$storeId|OldQuantity:$oldQuantity|NewQuantity:$newQuantity"
        )
    }

    fun trackFullDescriptionRead(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        trackEvent(tracker, "PDP", "Read Full Description", "CatalogItemID:$catalogItemId")
    }

    fun trackAllAttributesView(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        trackEvent(tracker, "PDP", "Show All Product Attributes", "CatalogItemID:$catalogItemId")
    }

    // ======================== Store Orders ========================

    fun trackActiveOrderHomepage(context: Context, storeOrderID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Authenticated Home")
        trackEvent(tracker, "Navigation", "Homepage-Active Order", "Zendesk Ticket System|OrderID:$storeOrderID")
    }

    // ======================== Class Actions ========================

    fun trackClassActionBannerImpression(screenName: String) {
        // The banner events go through sendEvent rather than a tracker, so they need no Context.
        // Each one carries the cart contents as built at call time.
        sendEvent(EventStreamEvent(
            null,
            formatTimestamp(),
            "Class Action Banner",
            "Banner Impression",
            null,
            screenName,
            null,
            null,
            null,
            null,
            null,
            null,
            buildCartContents()
        ))
    }

    /**
     * The same event shape as the impression, differing only in the action "Banner Click".
     */
    fun trackClassActionBannerClick(screenName: String) {
        sendEvent(EventStreamEvent(
            null,
            formatTimestamp(),
            "Class Action Banner",
            "Banner Click",
            null,
            screenName,
            null,
            null,
            null,
            null,
            null,
            null,
            buildCartContents()
        ))
    }

    /**
     * The same event shape as the impression, differing only in the action "Banner Close".
     */
    fun trackClassActionBannerClose(screenName: String) {
        sendEvent(EventStreamEvent(
            null,
            formatTimestamp(),
            "Class Action Banner",
            "Banner Close",
            null,
            screenName,
            null,
            null,
            null,
            null,
            null,
            null,
            buildCartContents()
        ))
    }

    // ======================== Navigation ========================

    fun trackBarcodeScannerBack(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Barcode Scanner")
        trackEvent(tracker, "Navigation", "Barcode Scanner-Back", "Search")
    }

    fun trackCheckoutScheduling(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        val label: String
        // The if-expression yields the event action and also assigns the label. A gift cart gives
        // the action "Gifting Checkout Review Order" with the label "Gifting Checkout Scheduling".
        // Otherwise the action is "Checkout Review Order" with "Delivery Scheduling".
        val nonGiftingLabel = if (App.instance.cart.isAGift) {
            label = "Gifting Checkout Scheduling"
            "Gifting Checkout Review Order"
        } else {
            label = "Delivery Scheduling"
            "Checkout Review Order"
        }
        trackEvent(tracker, "Navigation", nonGiftingLabel, label)
    }

    // ======================== Barcode Scanner ========================

    fun trackBarcodeNoMatch(context: Context, upc: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Barcode Scanner")

        // A no-match scan shares the category and action with matched scans and differs only in
        // the label.
        val label = "No Match|UPC:$upc"
        trackEvent(tracker, "Search", "Barcode Scanned", label)
    }

    fun trackBarcodeScanMatch(context: Context, available: Boolean, catalogItemID: Int, upc: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Barcode Scanner")

        // Availability leads the label, e.g. "Available Match|CatalogItemID:7|UPC:012" or
        // "Unavailable Match|…".
        val label = "${if (available) "Available" else "Unavailable"} Match|" +
                "CatalogItemID:$catalogItemID" +
                "|UPC:$upc"

        trackEvent(tracker, "Search", "Barcode Scanned", label)
    }

    // ======================== Checkout ========================

    fun trackCheckoutBillingBack(context: Context, destination: String, isGiftingCheckout: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(checkoutPaymentLabel(isGiftingCheckout))

        // The label is whatever destination the caller passes, sent unchanged.
        val label = destination
        trackEvent(tracker, "Navigation", "Checkout Billing-Back", label)
    }

    fun trackCheckoutBillingContinue(context: Context, isGiftingCheckout: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(checkoutPaymentLabel(isGiftingCheckout))

        val label = "Cart Finalize"
        trackEvent(tracker, "Navigation", "Checkout Billing-Continue", label)
    }

    fun trackStoreOrderContents(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        trackEvent(tracker, "Navigation", "Checkout Review Order", "Store Order Full Contents")
    }

    fun trackCheckoutBilling(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        trackEvent(tracker, "Navigation", "Checkout Review Order", "Checkout Billing")
    }

    fun trackSpecialInstructionsView(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        trackEvent(tracker, "Navigation", "Checkout Review Order", "Special Order Instructions")
    }

    fun trackGiftingCheckoutReview(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Gifting Checkout Review Order")

        trackEvent(tracker, "Navigation", "Gifting Checkout Review Order", "Gifting Checkout Details")
    }

    // ======================== Order / Product Review ========================

    fun trackOrderProductReviewStarted(context: Context, screenName: String, storeOrderID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        trackEvent(tracker, "Order / Product Review", "Order / Product Review Flow Started", "OrderID:$storeOrderID")
    }

    fun trackOrderProductReviewCompleted(context: Context, screenName: String, storeOrderID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        trackEvent(tracker, "Order / Product Review", "Order / Product Review Flow Completed", "OrderID:$storeOrderID")
    }

    fun trackRescheduleTimeBrowse(context: Context, storeOrderID: String, date: String, timeWindow: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")

        // The label holds order, date and time window as pipe-separated key:value pairs.
        trackEvent(tracker, "Store Order Cancel/Reschedule", "Reschedule Time Browse",
            "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$timeWindow")
    }

    fun trackStoreOrderReschedule(context: Context, storeOrderID: String, date: String, time: String, status: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")

        // The status is appended to the action, so each status value becomes a separate action
        // name.
        trackEvent(tracker, "Store Order Cancel/Reschedule", "Store Order Reschedule $status",
            "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$time")
    }

    // ======================== Iterable ========================

    fun trackIterableTriggered(context: Context, screenName: String, payload: IterableTools.IterablePayload) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        // The action comes from the payload with a fixed suffix, e.g. action "Reorder" becomes
        // "Reorder Triggered". The same payload later yields "Accepted" or "Declined".
        trackEvent(tracker, payload.eventCategory, payload.eventAction + " Triggered", "OrderID:${payload.orderId}")
    }

    fun trackIterableAccepted(context: Context, screenName: String, payload: IterableTools.IterablePayload) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        // Same category and label as the triggered event, so the two can be matched by order id.
        trackEvent(tracker, payload.eventCategory, payload.eventAction + " Accepted", "OrderID:${payload.orderId}")
    }

    fun trackIterableDeclined(context: Context, screenName: String, payload: IterableTools.IterablePayload) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // Same category and label as the triggered event, so the two can be matched by order id.
        trackEvent(tracker, payload.eventCategory, payload.eventAction + " Declined", "OrderID:${payload.orderId}")
    }

    // ======================== Helpers ========================

    /**
     * Creates a Branch standard event tagged with the client's IP address.
     */
    fun createBranchEvent(event: u0.a.b.s0.a): u0.a.b.s0.c =
        u0.a.b.s0.c(event).g("IPV4", App.instance.togglesModel.clientIpAddress)

    /**
     * Creates a Branch custom event tagged with the client's IP address.
     */
    fun createCustomBranchEvent(event: String): u0.a.b.s0.c =
        u0.a.b.s0.c(event).g("IPV4", App.instance.togglesModel.clientIpAddress)

    /**
     * Generate MD5 Hash of Email
     */
    fun hashMd5(input: String): String {
        // Every Java platform must provide MD5, so this lookup does not throw in practice.
        val md = MessageDigest.getInstance("MD5")
        // The signum of 1 makes the digest read as a positive number. toString(16) drops leading
        // zeros, so padStart restores the full 32 hex digits of the 128-bit digest. For example, a
        // digest starting with byte 0x0f would otherwise print as 31 characters.
        val hash = BigInteger(1, md.digest(input.toByteArray()))
        return hash.toString(16).padStart(32, '0')
    }
}
