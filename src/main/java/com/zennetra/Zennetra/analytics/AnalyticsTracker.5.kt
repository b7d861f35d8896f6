package com.zennetra.Zennetra.analytics

import android.content.Context
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.EventStreamEcommerce
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.OrderItem
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.AnalyticsTools
import com.zennetra.Zennetra.util.Tools
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.survicate.surveys.p
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk

class AnalyticsTracker {

    fun trackViewOrder(context: Context) {
        // Every method that calls getTracker asserts it is non-null, so a null tracker throws
        // NullPointerException instead of skipping the event. The screen name is set on the
        // tracker before each event is sent.
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order History")
        sendTrackerEvent(tracker, "Navigation", "Order History", "View Order")
    }

    fun trackReorder(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order History")
        sendTrackerEvent(tracker, "Navigation", "Order History", "Reorder")
    }

    fun trackStoreOrderDetailsBack(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // Pipe-separated label, e.g. "Order Summary|StoreOrderID:55|OrderID:12".
        sendTrackerEvent(tracker, "Navigation", "Store Order Details-Back", "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun trackOrderEditSuccess(context: Context, orderId: Int, firstNameChange: Boolean, lastNameChange: Boolean, address2Change: Boolean, phoneChange: Boolean, instructionsChange: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // Each flag is written as true/false, e.g. "orderId: 7 | firstNameChanged: true |
        // lastNameChanged: false | ...".
        sendTrackerEvent(
            tracker, "Order Confirmation", "Order Edited Post-checkout - success",
            "orderId: $orderId | " +
            "firstNameChanged: $firstNameChange | " +
            "lastNameChanged: $lastNameChange | " +
            "address2Changed: $address2Change | " +
            "phoneChanged: $phoneChange | " +
            "deliveryNotesChanged: $instructionsChange"
        )
    }

    fun trackOrderEditError(context: Context, orderId: Int, errorReason: String?) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // A null errorReason is sent as an empty value, giving "errorReason: ".
        sendTrackerEvent(
            tracker, "Order Confirmation", "Order Edited Post-checkout - Error",
            "orderId: $orderId | " +
            "errorReason: ${errorReason ?: ""}"
        )
    }

    fun trackOrderHistoryFilter(context: Context, filter: Int) {
        // A filter outside 0..2 leaves the tag empty and sends the label "Filter:".
        var tag = ""
        when (filter) {
            0 -> tag = "All"
            1 -> tag = "Active"
            2 -> tag = "Completed"
        }
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order History")
        sendTrackerEvent(tracker, "Navigation", "Order History", "Filter:$tag")
    }

    fun trackEditAddress(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Address Book")
        sendTrackerEvent(tracker, "Navigation", "Address Book", "Edit Address")
    }

    fun trackNewAddress(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Address Book")
        sendTrackerEvent(tracker, "Navigation", "Address Book", "New Address")
    }

    /**
     * newAddressOrEdit picks New or Edit and saveOrCancel picks Save or Cancel, e.g. false/false
     * gives screen "Edit Address" and action "Edit Address-Cancel". No label is sent.
     */
    fun trackAddressSaveOrCancel(context: Context, newAddressOrEdit: Boolean, saveOrCancel: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(if (newAddressOrEdit) "New Address" else "Edit Address")
        sendTrackerEvent(
            tracker,
            "Navigation",
            "${if (newAddressOrEdit) "New" else "Edit"} Address-${if (saveOrCancel) "Save" else "Cancel"}"
        )
    }

    fun trackSavedAddressDeleted(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Edit Address")
        sendTrackerEvent(tracker, "Address", "Saved Address Deleted")
    }

    fun trackAddressBookBack(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Address Book")
        sendTrackerEvent(tracker, "Navigation", "Address Book-Back")
    }

    fun trackEditAddressDelete(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Edit Address")
        sendTrackerEvent(tracker, "Navigation", "Edit Address-Delete")
    }

    fun trackSpecialOrderInstructionsSaved(context: Context, notes: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        // The user's notes are sent verbatim as the event label.
        sendTrackerEvent(tracker, "Checkout", "Special Order Instructions Saved", notes)
    }

    fun trackSpecialOrderInstructionsBack(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        sendTrackerEvent(tracker, "Navigation", "Special Order Instructions-Back", "Checkout Review Order")
    }

    fun trackAcknowledgmentsBuild(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Acknowledgments")
        sendTrackerEvent(tracker, "Easter Eggs", "Acknowledgments-Build", "Ballmer Peak")
    }

    fun trackDealsLabel(context: Context, label: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Deals")
        sendTrackerEvent(tracker, "Navigation", "Deals", label)
    }

    fun trackDealsBrowse(context: Context, deal: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Deals")
        sendTrackerEvent(tracker, "Navigation", "Deals", "Browse-$deal")
    }

    // The screen name doubles as the event action
    fun trackScreenNavigation(context: Context, screenName: String, label: String?) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Navigation", screenName, label)
    }

    fun trackSignupAddressUnserviceable(context: Context, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Account", "User Signup Failure", "Address Unserviceable")
    }

    fun trackPromoCodeSubmitted(context: Context, promoCode: String, applied: Boolean, errorMessage: String, value: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        // The error message is only included when the code was not applied, e.g. "SAVE10|Applied"
        // or "SAVE10|Not Applied|<message>". The value is widened to Long and the event is sent as
        // non-interaction.
        sendTrackerEvent(tracker, "Checkout", "Promo Code Submitted", "$promoCode|${if (applied) "Applied" else "Not Applied|$errorMessage"}", value.toLong(), nonInteraction = true)
    }

    // Product reviews
    fun trackProductReviewStarted(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Composition Started", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewExited(context: Context, screenName: String, catalogItemID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Exited", "CatalogItemID:$catalogItemID")
    }

    fun trackProductReviewRatingSelected(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Rating Selected", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewNameSaved(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Composition Display Name Saved", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewSaved(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Composition Saved", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewSkipped(context: Context, screenName: String, catalogItemID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Skipped", "CatalogItemID:$catalogItemID")
    }

    fun trackProductReviewRevisited(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Order / Product Review", "Product Review Composition Revisited", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackVariantUpsellEligible(context: Context, screenName: String, storeID: Int, itemIDATCed: Int, upsellItemID: Int, priceDifference: Long) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Product", "Variant Upsell Eligible", "StoreId:$storeID|ItemIDATCed:$itemIDATCed|UpsellItemID:$upsellItemID|PriceDifference:$priceDifference")
    }

    // Store / Catalog item impressions
    fun trackCatalogProducts(context: Context, items: List<CatalogItem>, productList: String, screenName: String, forCart: Boolean) {
        // The two halves of the returned pair are passed to trackImpressions in order.
        val impressions = buildCatalogProducts(items, 1, forCart)
        trackImpressions(context, impressions.first, impressions.second, productList, screenName)
    }

    // Order item impressions
    fun trackOrderProductList(context: Context, items: List<OrderItem>, productList: String, screenName: String) {
        // Same impression path as catalog items, built from order items instead.
        val impressions = buildOrderProducts(items)
        trackImpressions(context, impressions.first, impressions.second, productList, screenName)
    }

    fun trackCvvVerificationSuccess(context: Context, userID: Int, cardID: Int, addressID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        sendTrackerEvent(tracker, "CVV Verification", "CVV Verification Success", "UserID:$userID|CardID:$cardID|AddressID:$addressID")
    }

    fun trackCvvVerificationFail(context: Context, userID: Int, cardID: Int, addressID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        sendTrackerEvent(tracker, "CVV Verification", "CVV Verification Fail", "UserID:$userID|CardID:$cardID|AddressID:$addressID")
    }

    fun trackCvvPromptTriggered(context: Context, userID: Int, cardID: Int, addressID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        sendTrackerEvent(tracker, "CVV Verification", "CVV Verification Prompt Triggered", "UserID:$userID|CardID:$cardID|AddressID:$addressID")
    }

    /**
     * excluded only matters when shown is false. It picks the reason "too many items" when true
     * and "split cart" when false.
     */
    fun trackVariantUpsellShown(context: Context, storeID: Int, currentItemID: Int, upsellItemID: Int, priceDifference: Long, shown: Boolean, excluded: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        sendTrackerEvent(
            tracker,
            "Cart",
            if (shown) "Variant Upsell Shown"
            else "Variant Upsell Not Shown",
            if (shown) "StoreId:$storeID|CurrentItemID:$currentItemID|UpsellItemID:$upsellItemID|PriceDifference:$priceDifference"
            else "StoreId:$storeID|CurrentItemID:$currentItemID|UpsellItemID:$upsellItemID|PriceDifference:$priceDifference${if (excluded) "|NotShownReason:too many items" else "|NotShownReason:split cart"}"
        )
    }

    /**
     * The label keys depend on the outcome. currentItemID is sent as OldItemID when accepted and
     * as RevertedToItemID when reverted.
     */
    fun trackVariantUpsellResult(context: Context, storeID: Int, currentItemID: Int, upsellItemID: Int, priceDifference: Long, accepted: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        sendTrackerEvent(
            tracker,
            "Cart",
            if (accepted) "Variant Upsell Accepted"
            else "Variant Upsell Reverted",
            if (accepted) "StoreId:$storeID|OldItemID:$currentItemID|newItemID:$upsellItemID|PriceDifference:$priceDifference"
            else "StoreId:$storeID|RevertedToItemID:$currentItemID|UpsoldItemID:$upsellItemID|PriceDifference:$priceDifference"
        )
    }

    fun trackAddonsPdpLink(context: Context, screenName: String, itemId: String, itemSelected: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "ATC Addons", "Addons Screen PDP Link", "ItemATCed:$itemId | ItemTappedOn:$itemSelected")
    }

    fun trackAddonsDismissed(context: Context, screenName: String, itemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "ATC Addons", "Addons Screen Dismissed", "ItemATCed:$itemId")
    }

    fun trackAddonsCarousel(context: Context, screenName: String, itemShown: Boolean, catalogItems: List<CatalogItem>) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // Catalog ids are comma-joined, e.g. "AddonItemsAvailable:12,34". An empty list gives
        // "AddonItemsAvailable:".
        sendTrackerEvent(tracker, "Cart", "Addons Carousel ${if (itemShown) "Shown" else "Not Shown"}", "AddonItemsAvailable:${catalogItems.joinToString(",") { "${it.catalogItemId}" }}")
    }

    /**
     * Goes to the event stream rather than the tracker, so no Context is needed. The timestamp,
     * store and cart snapshots are taken at call time.
     */
    fun trackTakeoverSeen(screenName: String, takeoverBanner: Banner) {
        sendEvent(
            EventStreamEvent(
                eventType = "Takeover Animation Seen",
                sendTimestamp = formatTimestamp(),
                eventCategory = "Supplier",
                eventName = takeoverBanner.trackingTitle,
                screenViewName = screenName,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    /**
     * eventName carries the rating, e.g. "NPS:9". A null comment is passed through unchanged in
     * the NPS response.
     */
    fun trackNpsResponse(screenName: String, rating: Int, comment: String?) {
        sendEvent(
            EventStreamEvent(
                eventType = "NPS Rating Completed",
                sendTimestamp = formatTimestamp(),
                eventCategory = "Order / Product Review",
                eventName = "NPS:$rating",
                screenViewName = screenName,
                ecommerce = EventStreamEcommerce(
                    npsResponse = EventStreamEcommerce.NpsResponse(rating, comment)
                ),
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun resetZendeskIdentity() {
        // Setting an identity is only attempted on an initialized SDK. Otherwise the call only
        // logs.
        if (Zendesk.INSTANCE.isInitialized) {
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    fun syncZendeskIdentity(loggedInUser: User?) {
        if (Zendesk.INSTANCE.isInitialized && loggedInUser != null) {
            // Only an anonymous identity is expected here. The cast throws ClassCastException for
            // any other identity type.
            val identity = Zendesk.INSTANCE.identity as AnonymousIdentity?
            if (identity == null || !Tools.notEmpty(identity.name) || !Tools.notEmpty(identity.email) || identity.name != loggedInUser.firstAndLastName || identity.email != loggedInUser.email) {
                Log.d(TAG, "ZD ID no match")
                Zendesk.INSTANCE.setIdentity(
                    AnonymousIdentity.Builder()
                        .withNameIdentifier(loggedInUser.firstAndLastName)
                        .withEmailIdentifier(loggedInUser.email)
                        .build()
                )
            } else {
                Log.d(TAG, "ZD ID match")
            }
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    fun triggerOrderSurveys(order: Order) {
        // When Survicate is not in use, no survey calls are made at all.
        if (!App.getInstance().usesSurvicate()) return

        p.c(App.getInstance())
        // The general placed-order event has its own try, so a failure there is recorded and the
        // category events are still attempted.
        try {
            p.e(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER)
        } catch (ex: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        // Check what type of items are in the order.
        // The order of the counters are Beer, Wine, and Liquor
        val itemTypes = intArrayOf(0, 0, 0)
        // A null orderItems list leaves all counters at zero, so only the general placed-order
        // event goes out. Items whose topCategory is not 2, 3 or 4 are not counted.
        order.orderItems?.forEach {
            when (it.topCategory) {
                2 -> itemTypes[0]++
                3 -> itemTypes[1]++
                4 -> itemTypes[2]++
            }
        }

        // Only whether a counter is non-zero matters. An order with 3 beers and 1 wine sends the
        // beer and wine events once each. All three share one try, so an exception on the beer
        // event stops the wine and liquor events.
        try {
            if (itemTypes[0] > 0) {
                p.e(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER_BEER)
            }
            if (itemTypes[1] > 0) {
                p.e(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER_WINE)
            }
            if (itemTypes[2] > 0) {
                p.e(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER_LIQUOR)
            }
        } catch (ex: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    companion object {
        private val TAG = AnalyticsTracker::class.java.name
    }
}
