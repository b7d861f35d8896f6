package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.EventStreamAdvertising
import com.zennetra.Zennetra.model.EventStreamEcommerce
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.EventStreamProduct
import com.zennetra.Zennetra.model.EventStreamProductAction
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.SearchResultsModel
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
object AnalyticsTracker {

    /**
     * Tracks the purchase of each store order of an order
     *
     * @param context
     * @param order
     */
    fun trackPurchase(context: Context, order: Order) {
        val t = getTracker(context)
        // Each store order is reported as its own transaction, keyed by its store order id, so one
        // order can yield several purchase hits.
        order.storeOrders?.forEach {
            val action = ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId("${it.storeOrderId}")
                .setTransactionAffiliation(it.store!!.name)
                .setTransactionRevenue(it.currentOrderTotalRaw)
                .setTransactionTax(it.billingTaxRaw)
                .setTransactionShipping(it.deliveryFeeRaw)
                .setCheckoutStep(5)
            val action2 = EventStreamProductAction(
                "${it.storeOrderId}",
                it.store!!.name,
                it.currentOrderTotalRaw,
                it.billingTaxRaw,
                it.deliveryFeeRaw
            )
            // The coupon code goes only on the Google Analytics action; the event stream action
            // does not carry it.
            if (order.promoCode?.redemptionCode != null) {
                action.setTransactionCouponCode(order.promoCode!!.redemptionCode)
            }
            val productList = ArrayList<Product>()
            val productList2 = ArrayList<EventStreamProduct>()
            val orderItems = it.orderItems
            // A store order with null items sends no hit at all, not even the revenue-only
            // transaction.
            if (orderItems != null) {
                // Inside this loop `it` is the order item, not the store order. Each item is built
                // twice, for Google Analytics and for the event stream, and both lists get one
                // entry per item in the same order.
                orderItems.forEach {
                    // The unit price arrives as display text, so "$" and "," are stripped before
                    // parsing; "$1,234.50" becomes 1234.5. A null price throws, and any other
                    // non-numeric text throws NumberFormatException, which stops the whole
                    // purchase report.
                    val price = it.unitPrice!!.replace("\\$".toRegex(), "")
                        .replace(",".toRegex(), "").toDouble()
                    val itemId = "${it.catalogItemId}"
                    val categoryPath = Tools.getCategoryPathString(it.categoryPath)

                    var badge: String? = it.badges?.firstOrNull()?.label
                    // A missing badge list, a missing first label and an empty label all report
                    // the same "No Badge" value, so dimension 7 is never blank.
                    if (badge.isNullOrEmpty()) {
                        badge = "No Badge"
                    }

                    val product = Product()
                        .setId(itemId)
                        .setName(it.name)
                        .setBrand(it.brandName)
                        .setCategory(categoryPath)
                        .setPrice(price)
                        .setVariant(it.shortDescription)
                        .setQuantity(it.quantity)
                        .setCustomDimension(7, badge)

                    val product2 = EventStreamProduct(
                        itemId,
                        it.name,
                        it.brandName,
                        categoryPath,
                        it.shortDescription,
                        price.toString(),
                        badge,
                        it.quantity,
                        null,
                        false
                    )

                    productList.add(product)
                    productList2.add(product2)
                }

                // Send transaction
                t!!.setScreenName("transaction")
                sendHit(
                    t,
                    "ecommerce",
                    "purchase",
                    null,
                    null,
                    productList,
                    action,
                    action2,
                    productList2,
                    null,
                    false
                )
            }
        }


    }


    /*
 *  Tracks call to store text in order summary
 * @param context
 * @param storeOrdID
 */
    fun trackOrderSummaryCall(context: Context, storeOrdID: Int) {
        // getTracker may return null; every single-hit tracker here asserts non-null and throws
        // rather than skipping the event. The screen name stays on the tracker, so later hits
        // report it until another screen name is set.
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Call Store" + "|StoreOrderID:$storeOrdID"
        )
    }

    /*
 *  Tracks saved address selected action
 * @param context
 */
    fun trackSavedAddressSelected(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")

        sendHit(
            t,
            "Address", "Saved Address Selected"
        )
    }

    /*
 *  Tracks ETAs impressions
 * @param context
 * @param screen   - the screen name from which the detail has been shown
 * @param storeIds - the list of ids of stores showing eta info
 */
    fun trackEtaImpressions(context: Context, screen: String, storeIds: List<String>) {
        val t = getTracker(context)!!
        t.setScreenName(screen)

        // Two ids "12" and "34" give "StoreID:12|StoreID:34"; an empty list gives an empty label.
        val labelStr = storeIds.joinToString("|") { id -> "StoreID:$id" }

        sendHit(
            t,
            "ETAs", "$screen detailImpression",
            labelStr
        )
    }

    /*
 * Track order summary cancel/reschedule
 * @param context
 * @param orderID
 * @param storeOrderID
 */
    fun trackCancelRescheduleNavigation(context: Context, orderID: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Store Order Cancel/Reschedule" + "|OrderID:$orderID|StoreOrderID:$storeOrderID"
        )
    }

    /*
 *  Tracks the campaign parameters of a url
 * @param context
 * @param url
 */
    fun trackCampaignUrl(context: Context, url: String) {
        val t = getTracker(context)!!
        t.setScreenName("campaign")

        // setCampaignParamsFromUrl reads the utm_ style campaign parameters from the url into the
        // hit.
        val builder: HitBuilders.EventBuilder = HitBuilders.EventBuilder()
            .setCampaignParamsFromUrl(url)
            .setNonInteraction(false)
        applyEventDimensions(t, builder)
    }

    /*
 * Tracks event when user clicks the cancel/apply button on address dropdown
 * @param context
 * @param isApply - boolean
 */
    fun trackAddressDropdownAction(context: Context, isApply: Boolean) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")
        sendHit(
            t, "Navigation", "Address Dropdown-" + (if (isApply)
                "Apply"
            else
                "Cancel")
        )
    }

    fun trackProductFavorite(context: Context, contentType: UITools.Content, catalogItemId: Int, isFavorited: Boolean) {
        val t = getTracker(context)!!
        t.setScreenName(UITools.getScreenName(contentType))
        sendHit(
            t, "Favorites", "Product" + " " +
                    (if (isFavorited) "Favorited" else "Unfavorited"),
            "Location" + ":" + UITools.getProductListName(contentType) + "|CatalogItem:" +  catalogItemId
        )
    }

    fun trackReferAFriend(context: Context, orderId: Int, userId: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        // The referral label carries both the order id and the user id, "Refer A
        // Friend|OrderID:1|UserID:2".
        sendHit(t, "Navigation", "Order Summary", "Refer A Friend" + "|OrderID:$orderId|UserID:$userId")
    }

    fun trackNewAddressSelected(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")

        sendHit(
            t,
            "Navigation",
            "Address Dropdown",
            "New Address"
        )
    }

    fun trackInitialSatisfaction(context: Context, answer: Boolean, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t,
            "App Review",
            "Initial Satisfaction Question Answered",
            "Response:" + (if (answer) "Happy" else "Unhappy") + "|OrderID:$storeOrdID"
        )
    }

    fun trackOrderShare(context: Context, storeOrdID: Int, platform: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t, "Social Media",
            "Order Summary",
            "OrderID:$storeOrdID|Platform:$platform"
        )
    }

    fun trackReferralLinkShared(context: Context, appUsedToShare: String, screenName: String) {
        val t = getTracker(context)!!
        t.setScreenName(screenName)

        sendHit(
            t, "Social Media",
            "Refer A Friend Link Shared",
            "Platform" + ":$appUsedToShare"
        )
    }

    /**
     * This goes only to the event stream, so no context or tracker is needed.
     */
    fun trackAutocompleteImpression(index: Int, fragment: String, searchResult: SearchResultsModel) {
        val items =
            EventStreamEcommerce.convertCompleteSuggestionFromSearchResult(searchResult, index)

        val impression = EventStreamEcommerce.AutocompleteImpression(
            1, fragment, items
        )

        // With index 3 and fragment "be" the label is "Position:3-|-Fragment:be-|-URL:" followed
        // by the click url.
        val eventLabel = "Position:$index-" +
                "|-Fragment:$fragment-" +
                "|-URL:${searchResult.click_url}"

        sendEvent(
            EventStreamEvent(
                eventLabel = eventLabel,
                eventCategory = "Search",
                eventAction = "Autocomplete",
                timestamp = formatTimestamp(),
                cartContents = buildCartContents(),
                ecommerce = EventStreamEcommerce(
                    autocompleteImpression = impression
                )
            )
        )
    }

    fun trackAddressDropdownChange(context: Context, previousPosition: Int, newPosition: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")

        // A previous position of -1 is tracked as "0"
        sendHit(
            t, "Store", "Address Dropdown Screen Change",
            "${if(previousPosition == -1) 0 else previousPosition} to $newPosition"
        )
    }

    fun trackSecondaryDissatisfaction(context: Context, answer: Boolean, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t,
            "App Review",
            "Secondary Dissatisfaction Question Answered",
            "Response:" + (if (answer) "Accept Help" else "Decline Help") + "|OrderID:$storeOrdID"
        )
    }

    fun trackZendeskTicket(context: Context, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Zendesk Ticket System" + "|OrderID:$storeOrdID"
        )
    }

    fun trackBannerClick(screenName: String, placement: String, banner: Banner) {
        // This runs before the event is built, so it happens even if building or sending the event
        // fails.
        banner.checkForSponsoredClick()

        val timestamp = formatTimestamp()
        val trackingTitle = banner.trackingTitle ?: ""
        val urlType = (banner.clickUrl ?: "")

        // Having no signed-in user at the moment of the event is what marks the customer as "new".
        val customerType = if (App.getInstance().user == null) "new" else "returning"
        var advertisedDrinkType = ""

        // Only categories 2 to 5 map to a drink type. Any other value, including null, sends an
        // empty string rather than skipping the field.
        when (banner.category) {
            2 -> advertisedDrinkType = "beer"
            3 -> advertisedDrinkType = "wine"
            4 -> advertisedDrinkType = "liquor"
            5 -> advertisedDrinkType = "extras"
        }

        // Only one slot of the banner payload is filled, the sponsored click. Impression and
        // dismissal use their own slots with the same field values.
        val data = EventStreamAdvertising(
            EventStreamAdvertising.Banner(
                sponsored_click = EventStreamAdvertising.RealtimeBannerImpression(
                    name = trackingTitle,
                    url = urlType,
                    placement = placement,
                    ad_partner = "App",
                    customer_type = customerType,
                    advertised_drink_type = advertisedDrinkType
                )
            )
        )

        // Click, dismiss and real impression differ only in event action and payload slot. Keep
        // the three banner methods in step when a field changes.
        sendEvent(
            EventStreamEvent(
                timestamp = timestamp,
                page = screenName,
                eventCategory = "Supplier",
                eventAction = "Banner Click",
                payload = data,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun trackAddressEdited(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Edit Address")

        sendHit(
            t, "Address", "Saved Address Edited"
        )
    }

    fun trackSecondarySatisfaction(context: Context, answer: Boolean, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t,
            "App Review",
            "Secondary Satisfaction Question Answered",
            "Response:" + (if (answer) "Give Review" else "Withhold Review") + "|OrderID:$storeOrdID"
        )
    }

    /*
 *  Track store order details in order summary
 * @param context
 * @param orderId
 * @param storeOrderID
 */
    fun trackStoreOrderDetails(context: Context, orderId: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Store Order Details" + "|OrderID:$orderId|StoreOrderID:$storeOrderID"
        )
    }

    fun trackReferAFriendBack(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Refer A Friend")
        sendHit(t, "Navigation", "Refer A Friend-Back")
    }

    fun trackBannerDismiss(screenName: String, placement: String, banner: Banner) {
        banner.checkForSponsoredClick()

        val timestamp = formatTimestamp()
        val trackingTitle = banner.trackingTitle ?: ""
        val urlType = (banner.clickUrl ?: "")

        val customerType = if (App.getInstance().user == null) "new" else "returning"
        var advertisedDrinkType = ""

        when (banner.category) {
            2 -> advertisedDrinkType = "beer"
            3 -> advertisedDrinkType = "wine"
            4 -> advertisedDrinkType = "liquor"
            5 -> advertisedDrinkType = "extras"
        }

        val data = EventStreamAdvertising(
            EventStreamAdvertising.Banner(
                sponsored_dismissal = EventStreamAdvertising.RealtimeBannerImpression(
                    name = trackingTitle,
                    url = urlType,
                    placement = placement,
                    ad_partner = "App",
                    customer_type = customerType,
                    advertised_drink_type = advertisedDrinkType
                )
            )
        )

        sendEvent(
            EventStreamEvent(
                timestamp = timestamp,
                page = screenName,
                eventCategory = "Supplier",
                eventAction = "Banner Dismiss",
                payload = data,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun trackNewAddressEntry(context: Context, isValid: Boolean, address: Address?) {
        val t = getTracker(context)!!
        t.setScreenName("New Address")
        val addressLabel = if (isValid) "Serviceable" else "Not Serviceable"
        // A null address still sends a hit, with the text "null" in each address part, e.g. "Not
        // Serviceable|null|null|null".
        val label = "$addressLabel|${address?.formattedFullAddress}|${address?.latitude}|${address?.longitude}"
        sendHit(t, "Address", "New Address Entry", label)
    }

    fun trackCheckoutReviewBack(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Checkout Review Order")
        var action = "Checkout Review Order"
        // Gift carts use a separate action name, so the back action reads "Gifting Checkout Review
        // Order-Back" instead of "Checkout Review Order-Back".
        if (App.getInstance().getCart().isAGift())
            action = "Gifting $action"

        action += "-Back"

        sendHit(t, "Navigation", action, "Cart")
    }

    fun trackShippingTrackingNumbers(context: Context, orderID: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Shipping Store Order Tracking Numbers" + "|OrderID:$orderID|StoreOrderID:$storeOrderID"
        )
    }
    fun trackRescheduleDateBrowse(context: Context, storeOrderID: String, date: String) {
        val t = getTracker(context)!!
        t.setScreenName("Cancel/Reschedule")
        // The delivery date is sent as given, with no formatting.
        sendHit(
            t,
            "Store Order Cancel/Reschedule",
            "Reschedule Date Browse", "StoreOrderID:$storeOrderID|DeliveryDate:$date"
        )
    }
    fun createRandomId(numberOfCharacters: Int) : String {
        // The id is the current epoch milliseconds, a dot, then that many random alphanumeric
        // characters. With 4 characters it looks like "<millis>.k3Qz", so ids sort roughly by
        // creation time.
        return (System.currentTimeMillis().toString() + ".") + Tools.randomAlphaNumeric(numberOfCharacters)
    }

    fun trackBannerImpression(screenName: String, placement: String, banner: Banner) {
        // Impressions call the impression check; click and dismiss both call the click check.
        banner.checkForSponsoredImpression()

        val timestamp = formatTimestamp()
        val trackingTitle = banner.trackingTitle ?: ""
        val urlType = (banner.clickUrl ?: "")
        val customerType = if (App.getInstance().user == null) "new" else "returning"
        var advertisedDrinkType = ""

        when (banner.category) {
            2 -> advertisedDrinkType = "beer"
            3 -> advertisedDrinkType = "wine"
            4 -> advertisedDrinkType = "liquor"
            5 -> advertisedDrinkType = "extras"
        }

        val data = EventStreamAdvertising(
            EventStreamAdvertising.Banner(
                sponsored_impression = EventStreamAdvertising.RealtimeBannerImpression(
                    name = trackingTitle,
                    url = urlType,
                    placement = placement,
                    ad_partner = "App",
                    customer_type = customerType,
                    advertised_drink_type = advertisedDrinkType
                )
            )
        )

        sendEvent(
            EventStreamEvent(
                timestamp = timestamp,
                page = screenName,
                eventCategory = "Supplier",
                eventAction = "Banner Real Impression",
                payload = data,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )

    }
    fun trackOrderSummaryBack(context: Context, destinationScreen: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(t, "Navigation", "Order Summary-Back", destinationScreen)
    }

    fun trackStoreOrderContentsBack(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Store Order Full Contents")
        sendHit(
            t,
            "Navigation",
            "Store Order Full Contents-Back",
            "Checkout Review Order"
        )
    }

    fun trackStoreOrderShipping(context: Context, action: String, trackingUrl: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            action,
            "Track Shipping Store Order" + "|StoreOrderID:$storeOrderID|TrackingURL:$trackingUrl"
        )
    }
}
