package com.zennetra.Zennetra.analytics

import android.content.Context
import android.text.TextUtils
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.PushNotification
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.PushTools
import com.zennetra.Zennetra.util.SignupConfig
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.analytics.HitBuilders
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
object AnalyticsTracker {

    fun trackOnboardingSkipToEnd(context: Context, lastScreen: Int) {
        // The !! throws a NullPointerException when getTracker returns null, so every method that
        // asserts the tracker fails loudly rather than dropping the event. The screen name is set
        // on the shared tracker first so that this event carries it; it also stays in place for
        // later hits until another call changes it.
        val tracker = getTracker(context)!!
        tracker.setScreenName("Onboarding")
        // Screens are reported 1-based
        trackEvent(tracker, "Onboarding", "Skip to End", "Screen ${lastScreen + 1}")
    }

    fun trackOnboardingLogin(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Log In / Sign Up")
        trackEvent(tracker, "User", "Login", "Onboarding")
    }

    fun trackLoginOnboardingOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Onboarding")
        trackEvent(tracker, "Navigation", "Onboarding", "Log In / Sign Up")
    }

    fun trackNewAddressEntry(context: Context, address: Address?, isServiceable: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Onboarding")
        // Every field ends with a pipe, so a serviceable address gives "Serviceable|<full
        // address>|<lat>|<lng>|". A null address leaves only "Serviceable|" or "Not Serviceable|".
        var label = if (isServiceable) "Serviceable|" else "Not Serviceable|"
        if (address != null) {
            label += "${address.formattedFullAddress}|"
            label += "${address.latitude}|"
            label += "${address.longitude}|"
        }
        trackEvent(tracker, "Address", "New Address Entry-Onboarding", label)
    }

    fun trackGiftingToggled(context: Context, giftingOn: Boolean) {
        getTracker(context)!!.let { tracker ->
            tracker.setScreenName("Cart")
            trackEvent(tracker, "Cart", "Gifting Toggled " + if (giftingOn) "On" else "Off", "")
        }
    }

    fun trackAccountNotificationsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Notifications", "Account", "Notifications")
    }

    fun trackPushOptionSaved(context: Context, push: PushNotification) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account Details")
        var selection = ""
        // If the label matches none of the three PushTools labels, selection stays empty and the
        // attributes read "Selection:=Yes" or "Selection:=No".
        if (push.label == PushTools.getPushOrderUpdatesLabel()) { selection = "Push"
        } else if (push.label == PushTools.getPromotionsLabel()) { selection = "Promotions"
        } else if (push.label == PushTools.getSmsOrderUpdatesLabel()) { selection = "SMS"
        }

        // For example, a label "Promotions" with value true gives action "Promotions Option Saved"
        // and attributes "Selection:Promotions=Yes", assuming getPromotionsLabel returns that
        // label.
        val label = push.label + " Option Saved"
        val attributes = StringBuilder()
        attributes.append("Selection:")
        attributes.append(selection)
        attributes.append("=")
        // A null value counts as "No", the same as false.
        attributes.append(if (push.value == true) "Yes" else "No")
        trackEvent(tracker, "Account", label, attributes.toString())
    }

    fun trackUserIdDimension(context: Context, user: User?) {
        // A null user sends nothing. The id is turned into text because custom dimensions take
        // strings.
        if (user != null) {
            val builder = HitBuilders.EventBuilder()
                    .setCustomDimension(4, "" + user.userId)
            applyEventDimensions(getTracker(context)!!, builder)
        }
    }

    fun trackSignupCompleted(context: Context, screenName: String, type: SignupConfig.SignupType, location: SignupConfig.Location, userID: Int, isCorpSignup: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // This when is used as a value, so it must cover every Location. Adding a new enum
        // constant will not compile until it is mapped here, and the same holds for SignupType
        // below.
        val eventLabel = when (location) {
            SignupConfig.Location.ONBOARD -> "User Signup-Normal"
            SignupConfig.Location.CHECKOUT -> "User Signup-Checkout"
        }

        val signupTypeMetric = when (type) {
            SignupConfig.SignupType.EMAIL -> "Standard"
            SignupConfig.SignupType.FACEBOOK_PARTIAL, SignupConfig.SignupType.FACEBOOK_ALL -> "Facebook"
        }

        val isCorp = if (isCorpSignup) "Corporate" else "Personal"
        // For example, a personal Facebook signup by user 42 gives
        // "Classification:Personal|Type:Facebook|UserID:42".
        trackEvent(tracker, "Account", eventLabel, "Classification:$isCorp|Type:$signupTypeMetric|UserID:$userID")
    }

    fun trackLoginCompleted(context: Context, screenName: String, type: SignupConfig.SignupType, userID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        val eventMessage = when (type) {
            SignupConfig.SignupType.EMAIL -> "Type:Standard|UserID:$userID"
            SignupConfig.SignupType.FACEBOOK_PARTIAL, SignupConfig.SignupType.FACEBOOK_ALL -> "Type:Facebook|UserID:$userID"
        }

        trackEvent(tracker, "User", "Login", eventMessage)
    }

    fun trackCartErrorsDisplayed(context: Context, errorText: String, storeId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        trackEvent(tracker, "Cart", "Cart Errors Displayed", errorText + "|store-" + storeId)
    }

    fun trackStoreMinimumBlockage(context: Context, storeId: Int, storeMinimum: Double, storeSubtotal: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        // storeMinimum is a Double, so it prints with a decimal, e.g. 25 becomes "25.0". The
        // subtotal is passed in already formatted.
        val label = ("Store:" + storeId + "|StoreMinimum:" + storeMinimum
                + "|CurrentStoreSubtotal:" + storeSubtotal)
        trackEvent(tracker, "Cart", "Store Minimum Blockage Alert", label)
    }

    fun trackCartServiceAlert(context: Context, alertMessage: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        trackEvent(tracker, "Cart", "Service Alert", alertMessage)
    }

    fun trackAddToCart(context: Context, screenName: String, catalogItemIdFromPdp: String, cartItem: CartItem, fulfillment: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // The fields are concatenated in a fixed order: source, PDP item id, catalog item,
        // variant, store, raw unit price, fulfillment, quantity.
        val label = ("Source:ATC" + "Addons:" + catalogItemIdFromPdp
                + "|CatalogItem:" + cartItem.catalogItemId
                + "|Variant:" + cartItem.variantId
                + "|Store:" + cartItem.storeId
                + "|Price:" + cartItem.unitPriceRaw
                + "|Fulfillment:" + fulfillment
                + "|Quantity:" + cartItem.quantity)

        trackEvent(tracker, "ecommerce", "addToCart", label)
    }

    fun trackCartQuantityChanged(context: Context, catalogItemId: Int, variantId: Int, storeId: Int, initialQuantity: Int, newQuantity: Int, increased: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        val label = ("CatalogItem:" + catalogItemId
                + "|Variant:" + variantId
                + "|Store:" + storeId
                + "|OldQuantity:" + initialQuantity
                + "|NewQuantity:" + newQuantity)
        // The action comes from the increased flag, not from comparing the two quantities, so the
        // caller must pass a flag that agrees with them.
        trackEvent(tracker, "Cart", if (increased) "Quantity(Incremented)" else "Quantity(Decremented)", label)
    }

    fun trackCartItemRemoved(context: Context, catalogItemId: Int, variantId: Int, storeId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        val label = "CatalogItem:$catalogItemId|Variant:$variantId|Store:$storeId"
        trackEvent(tracker, "Cart", "Item Removed", label)
    }

    fun trackOrderHistoryOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Navigation", "Account", "Order History")
    }

    fun trackCardRemovalTriggered(context: Context, userId: Int, cardId: Int, addressId: Int ) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        val label = ("UserID:" + userId
                + "|CardID:" + cardId
                + "|AddressID:" + addressId)
        trackEvent(tracker, "CVV Verification", "Card Removal Triggered", label)
    }

    fun trackPaymentMethodsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Navigation", "Account", "Payment Methods")
    }

    fun trackPrivacyPolicyOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Navigation", "Account", "Privacy Policy")
    }

    fun trackTermsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Navigation", "Account", "Terms and Service")
    }

    fun trackReferFriendOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Navigation", "Account", "Refer a Friend")
    }

    fun trackMyReviewsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        trackEvent(tracker, "Navigation", "Account", "Account My Reviews")
    }

    fun trackAuthenticatedHomeOrderSummary(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Authenticated Home")
        trackEvent(tracker, "Navigation", "Authenticated Home", "Order Summary")
    }

    fun trackCategoryLabelSelected(context: Context, label: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Categories")
        trackEvent(tracker, "Navigation", "Categories", label)
    }

    fun trackCategoryBrowsed(context: Context, category: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Categories")
        trackEvent(tracker, "Navigation", "Categories", "Browse-$category")
    }

    fun trackBrowseCategoryLink(context: Context, screenName: String, originId: Int?, destCatID: String, destCatName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // Only 2, 3 and 4 have names here. Any other id, including null, is reported as "Extras",
        // while OrigCatID still prints the raw value, e.g.
        // "OrigCatID:null|OrigCatName:Extras|...".
        val originType = when (originId) {
            2 -> "Beer"
            3 -> "Wine"
            4 -> "Liquor"
            else -> "Extras"
        }
        val label = ("OrigCatID:" + originId
                + "|OrigCatName:" + originType
                + "|DestCatID:" + destCatID
                + "|DestCatName:" + destCatName)
        trackEvent(tracker, "Navigation", "Browse Category Link", label)
    }

    fun trackAdvertisingIdDimensions(context: Context, advertisingId: String?) {
        // The dimensions are applied only when Tools.notEmpty accepts the ID. The same ID goes
        // into both dimension 8 and dimension 12, and the hit is explicitly marked as interactive.
        if (Tools.notEmpty(advertisingId)) {
            applyEventDimensions(getTracker(context)!!, HitBuilders.EventBuilder()
                    .setCustomDimension(8, advertisingId)
                    .setCustomDimension(12, advertisingId).setNonInteraction(false)
            )
        }
    }

    fun trackCategorySelected(context: Context, categoryName: String) {
        // This delegates to the overload that takes a screen name, using the home screen name.
        trackCategorySelected(context, getHomeScreenName(), categoryName)
    }

    fun trackCartProceedToCheckout(context: Context, giftingEnabled: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        val label = if (giftingEnabled) "GiftInfo" else "CheckoutActivity"
        // This event is flagged non-interaction, unlike the other events in this object, which use
        // the default of trackEvent.
        trackEvent(tracker, "Navigation", "Cart-Proceed to Checkout", label, nonInteraction = true)
    }

    fun trackGoToCart(context: Context, screenName: String, itemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(tracker, "ATC Addons", "Go to Cart", "ItemATCed:$itemId")
    }

    fun trackBackNavigation(context: Context, to: String, from: String) {
        val tracker = getTracker(context)!!
        // The screen name is the screen being left. The action is "<from>-Back" and the label is
        // the destination, e.g. from "Cart" to "Home" gives action "Cart-Back" with label "Home".
        tracker.setScreenName(from)
        trackEvent(tracker, "Navigation", "$from-Back", to)
    }

    fun trackProductReviewDisplayNameRevisited(context: Context, screenName: String, catalogItemId: Int, reviewRating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(tracker, "Order / Product Review", "Product Review Composition Display Name Revisited", "CatalogItemID:$catalogItemId|Rating:$reviewRating")
    }

    fun trackProductReviewCompositionCanceled(context: Context, screenName: String, catalogItemId: Int, reviewRating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(tracker, "Order / Product Review", "Product Review Composition Canceled", "CatalogItemID:$catalogItemId|Rating:$reviewRating")
    }

    fun trackProductReviewCompleted(context: Context, screenName: String, catalogItemId: Int, reviewRating: Int, composition: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(tracker, "Order / Product Review", "Product Review Completed", "CatalogItemID:$catalogItemId|Rating:$reviewRating|Composition:$composition")
    }

    fun trackStoreOrderReviewStarted(context: Context, screenName: String, storeOrderId: Int, selectedRating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:$storeOrderId|Rating:$selectedRating"
        trackEvent(tracker, "Order / Product Review", "Store Order Review Composition Started", label)
    }

    fun trackStoreOrderReviewExited(context: Context, screenName: String, storeOrderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:" + storeOrderId
        trackEvent(tracker, "Order / Product Review", "Store Order Review Exited", label)
    }

    fun trackStoreOrderReviewSkipped(context: Context, screenName: String, storeOrderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:$storeOrderId"
        trackEvent(tracker, "Order / Product Review", "Store Order Review Skipped", label)
    }

    fun trackStoreOrderReviewRatingSelected(context: Context, screenName: String, storeOrderId: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:$storeOrderId|Rating:$rating"
        trackEvent(tracker, "Order / Product Review", "Store Order Review Rating Selected", label)
    }

    fun trackNpsRatingSkipped(screenName: String) {
        // This event does not go through the analytics tracker and needs no Context. It is sent as
        // an EventStreamEvent that captures the store and cart state at the moment of the call.
        val timestamp = formatTimestamp()
        sendEvent(EventStreamEvent(
                null, timestamp, "Order / Product Review", "NPS Rating Skipped",
                null, null, null, screenName, null, null, null, buildYourStore(),
                buildCartContents(), null))
    }

    fun trackStoresAndFulfillment(context: Context, stores: List<String>, fulfillmentOptions: List<String>) {
        val tracker = getTracker(context)
        // An empty list joins to an empty string, which is still sent as the dimension value.
        val storesString = TextUtils.join("|", stores)
        val fulfillmentString = TextUtils.join("|", fulfillmentOptions)

        // The tracker is asserted only after both strings are built. Dimensions 3 and 5 receive
        // the same stores string.
        applyEventDimensions(tracker!!, HitBuilders.EventBuilder()
                .setCustomDimension(3, storesString)
                .setCustomDimension(5, storesString)
                .setCustomDimension(6, fulfillmentString)
        )
    }

    fun trackOrderEditSupportContacted(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // The three modal events share the same category and action and differ only in their label
        // text, so reports must split them by label.
        trackEvent(tracker, "Order Confirmation", "Order Edited Post-checkout - Address Line 1 Modal",
                "orderId: $orderId | Modal Closed | Contact Support Clicked")
    }

    fun trackOrderEditModalOpened(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        trackEvent(tracker, "Order Confirmation", "Order Edited Post-checkout - Address Line 1 Modal",
                "orderId: $orderId | Modal Opened")
    }

    fun trackOrderEditModalDismissed(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        trackEvent(tracker, "Order Confirmation", "Order Edited Post-checkout - Address Line 1 Modal",
                "orderId: $orderId | Modal Closed | No Thanks clicked")
    }

    fun trackOrderEditAddressEditing(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        trackEvent(tracker, "Order Confirmation", "Order Edited Post-checkout - Address",
                "orderId: $orderId | Editing Opened")
    }

    fun trackOrderEditAddressOpened(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        trackEvent(tracker, "Order Confirmation", "Order Edited Post-checkout - Address",
                "orderId: $orderId | Editing Opened")
    }
}
