package com.zennetra.Zennetra.analytics

import android.content.Context
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.EventStreamEcommerce
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.SearchResultsModel
import com.zennetra.Zennetra.storeui.LastCall
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.SignupConfig
import com.zennetra.Zennetra.util.StorageTools
import com.google.android.gms.analytics.Tracker
import com.newrelic.agent.android.instrumentation.Instrumented
import java.util.Locale

/**
 * Sends screen and event hits to Google Analytics and events to the event stream.
 */
@Instrumented
object AnalyticsTracker {

    // region SCREEN > CART
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackCartBack(context: Context) {
        val tracker = getTracker(context)
        // The screen name is set before the event so the hit carries it, and it stays on the
        // tracker for later hits. A null tracker throws here.
        tracker!!.setScreenName("Cart")

        sendTrackerEvent(tracker, "Navigation", "Cart-Back")
    }

    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region GIFTING
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackGiftingCheckoutAddress(context: Context) {
        val tracker = getTracker(context)
        tracker!!.setScreenName("Gifting Checkout Details")

        sendTrackerEvent(tracker, "Navigation", "Gifting Checkout Address")
    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region ACCOUNT
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackAccountHelpCenter(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account")

        sendTrackerEvent(tracker, "Navigation", "Account", "Help Center")

    }

    fun trackAccountAlcoholSupport(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account")

        sendTrackerEvent(tracker, "Navigation", "Account", "Alcohol support & resources")

    }


    fun trackAccountDetailsUpdate(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account Details")

        sendTrackerEvent(tracker, "Navigation", "Account Details-Update", "Account")

    }

    fun trackAccountDetailsCancel(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account Details")

        sendTrackerEvent(tracker, "Navigation", "Account Details-Cancel", "Account")

    }


    fun trackAccountLogin(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account")

        sendTrackerEvent(tracker, "Navigation", "Account", "Login / Sign Up")

    }


    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region LAST CALL
    //~~~~~~~~~~~~~~~~~~~~~~~//

    @JvmStatic
    fun trackCartLastCall(context:Context, cartItems: List<CartItem>, storeClosingInfo:Map<Delivery, Long>) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cart")

        val stores = ArrayList<Int>()
        val deliveryTypes = ArrayList<String>()
        val timeLeftInSeconds = ArrayList<Long>()
        val timerShowns = ArrayList<String>()

        // A delivery without a store adds no store ID but still adds a fulfillment type, so the
        // StoreLastCall list can hold fewer entries than Fulfillment, TimeLeft and TimerShown.
        storeClosingInfo.forEach { (delivery) ->
            if (delivery.store != null) {
                stores.add(delivery.store!!.storeId)
            }
            // Lowercasing follows the device's default locale, so the same type can be spelled
            // differently on devices with other locales.
            deliveryTypes.add(OrderTools.getDeliveryType(delivery.deliveryType).toLowerCase(Locale.getDefault()))
        }

        // This second pass walks the same map in the same order, so TimeLeft and TimerShown line
        // up entry for entry with Fulfillment. Times arrive in milliseconds and are sent as whole
        // seconds: 754900 ms becomes 754, which is inside the window and adds "Y".
        storeClosingInfo.forEach { (_, timeLeft) ->
            timeLeftInSeconds.add(timeLeft / 1000)
            // the timer is shown during the last 20 minutes before closing
            if (timeLeft > 0 && timeLeft <= 1200000L) {
                timerShowns.add("Y")
            } else {
                // Reached when the store has already closed (zero or less left) or has more than
                // 1200000 ms, which is 20 minutes, left.
                timerShowns.add("N")
            }
        }

        // One store inside the window is enough to report "Shown"; an empty map gives "Not Shown".
        val timerShown = timerShowns.find { it.equals("Y") }
        val actionSuffix = if (timerShown != null) "Shown" else "Not Shown"

        val catalogItems = ArrayList<Int>()
        val masterItems = ArrayList<Int>()
        val itemPrices = ArrayList<String>()
        val quantities = ArrayList<Int>()

        cartItems.forEach {
            catalogItems.add(it.catalogItemId)
            masterItems.add(it.itemId)
            // A missing price becomes an empty entry, so Price keeps one slot per cart item in
            // step with CatalogItem, MasterItem and Quantity.
            itemPrices.add(if (it.unitPrice == null) "" else it.unitPrice)
            quantities.add(it.quantity)
        }

        // Example for one store 12 with 600000 ms left:
        // "StoreLastCall:12|TimeLeft:600|TimerShown:Y|CatalogItem:..." and so on, with each list
        // comma separated.
        val label = StringBuilder("StoreLastCall:")
                .append(stores.joinToString(","))
                .append("|TimeLeft:")
                .append(timeLeftInSeconds.joinToString(","))
                .append("|TimerShown:")
                .append(timerShowns.joinToString(","))
                .append("|CatalogItem:")
                .append(catalogItems.joinToString(","))
                .append("|MasterItem:")
                .append(masterItems.joinToString(","))
                .append("|Price:")
                .append(itemPrices.joinToString(","))
                .append("|Fulfillment:")
                .append(deliveryTypes.joinToString(","))
                .append("|Quantity:")
                .append(quantities.joinToString(","))
                .toString()

        sendTrackerEvent(tracker, "Last Call", "Last Call ".plus(actionSuffix), label)

    }

    fun trackCatalogItemLastCall(context:Context, catalogItemId: String, storeClosingInfo:Map<Int, Long>) {

        val tracker = getTracker(context)
        // Uses the same "CatalogItem:" screen name as the PDP branch of the timer click, so both
        // hits report the same screen.
        tracker!!.setScreenName("CatalogItem:" + catalogItemId)

        val stores = ArrayList<Int>()
        val timeLeftInSeconds = ArrayList<Long>()
        val timerShowns = ArrayList<String>()

        // Keys are store IDs, and map order sets the order of both the StoreLastCall and TimeLeft
        // lists.
        storeClosingInfo.forEach { (storeId) ->
            stores.add(storeId)
        }

        storeClosingInfo.forEach { (_, timeLeft) ->
            timeLeftInSeconds.add(timeLeft / 1000)
            // the timer is shown during the last 20 minutes before closing
            if (timeLeft > 0 && timeLeft <= 1200000L) {
                timerShowns.add("Y")
            } else {
                timerShowns.add("N")
            }
        }

        // Same rule as the cart: any store inside the window makes the action "Last Call Shown".
        val timerShown = timerShowns.find { it.equals("Y") }
        val actionSuffix = if (timerShown != null) "Shown" else "Not Shown"

        val label = StringBuilder("StoreLastCall:")
                .append(stores.joinToString(","))
                .append("|TimeLeft:")
                .append(timeLeftInSeconds.joinToString(","))
                .append("|TimerShown:")
                .append(timerShowns.joinToString(","))
                .append("|CatalogItem:")
                .append(catalogItemId)
                .toString()

        sendTrackerEvent(tracker, "Last Call", "Last Call ".plus(actionSuffix), label)

    }


    fun trackLastCallTimerClick(context: Context, screen: LastCall.Screen, catalogItemId: String, storeIdForTracking: Int, lastCallSecondsLeft: Long) {

        val tracker = getTracker(context)
        val isPdp = screen == LastCall.Screen.PDP

        // This name is fixed, so every screen except PDP is reported with the "-Cart" action.
        val deviceScreenName = "Cart"
        // For screens other than PDP and CART the tracker keeps whatever screen name it was last
        // given.
        when (screen) {
            LastCall.Screen.PDP -> {
                tracker!!.setScreenName("CatalogItem:" + catalogItemId)
            }

            LastCall.Screen.CART -> {
                tracker!!.setScreenName("Cart")
            }

            else -> {
            }
        }

        // Example: a PDP click gives action "Last Call Timer Clicked-PDP" and label
        // "StoreLastCall:12|TimeLeft:300|CatalogItem:..."; a cart click leaves CatalogItem out of
        // the label.
        val action = "Last Call Timer Clicked-" + if (isPdp) "PDP" else deviceScreenName

        // Unlike the Last Call maps, this value is not divided by 1000 and goes into the label as
        // passed.
        var label = "StoreLastCall:" + storeIdForTracking + "|TimeLeft:" + lastCallSecondsLeft
        if (isPdp) label += "|CatalogItem:" + catalogItemId

        sendTrackerEvent(tracker, "Last Call", action, label)

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region CANCEL / RESCHEDULE
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackCancelRescheduleBack(context:Context, orderID: String, storeOrderID: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        sendTrackerEvent(tracker, "Navigation", "Store Order Cancel/Reschedule-Back",
                "Order Summary|StoreOrderID:" + storeOrderID + "|OrderID:" + orderID)

    }


    fun trackCancelRescheduleDropdown(context:Context, storeOrderID: String, selection: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        sendTrackerEvent(tracker, "Store Order Cancel/Reschedule", "Cancel/Reschedule Dropdown-" + selection,
                "StoreOrderID:" + storeOrderID)

    }

    fun trackCancellationReasonDropdown(context:Context, storeOrderID: String, reasonId: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        sendTrackerEvent(tracker, "Store Order Cancel/Reschedule", "Cancellation Reason Dropdown-" + reasonId,
                "StoreOrderId:" + storeOrderID)

    }

    fun trackCancelRescheduleExpired(context:Context, orderID: String, storeOrderID: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        sendTrackerEvent(tracker, "Navigation", "Store Order Cancel/Reschedule Expired-Back",
                "Order Summary|StoreOrderID:" + storeOrderID + "|OrderID:" + orderID)

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region PRODUCT REVIEW
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackEditProductReview(context:Context, screenName: String, catalogItemId: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendTrackerEvent(tracker, "Order / Product Review", "My Reviews - Edit Existing Product Review",
                "CatalogItemID:" + catalogItemId)

    }

    fun trackStartNewProductReview(context:Context, screenName: String, catalogItemId: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendTrackerEvent(tracker, "Order / Product Review", "My Reviews - Start New Product Review",
                "CatalogItemID:" + catalogItemId)

    }

    fun trackReviewCompositionCanceled(context:Context, screenName: String, storeOrderId: Int, reviewID: Int) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendTrackerEvent(tracker, "Order / Product Review", "Store Order Review Composition Canceled",
                "StoreOrderID:" + storeOrderId + "|Rating:" + reviewID)

    }

    fun trackReviewCompositionRevisited(context:Context, screenName: String, storeOrderId: Int, reviewID: Int) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendTrackerEvent(tracker, "Order / Product Review", "Store Order Review Composition Revisited",
                "StoreOrderID:" + storeOrderId + "|Rating:" + reviewID)

    }

    fun trackReviewCompositionSaved(context:Context, screenName: String, storeOrderId: Int, reviewID: Int) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendTrackerEvent(tracker, "Order / Product Review", "Store Order Review Composition Saved",
                "StoreOrderID:" + storeOrderId + "|Rating:" + reviewID)

    }

    fun trackStoreOrderReviewCompleted(context:Context, screenName: String, storeOrderId: Int, reviewID: Int, compositionSubmitted: Boolean) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendTrackerEvent(tracker, "Order / Product Review", "Store Order Review Completed",
                "StoreOrderID:" + storeOrderId +
                        "|Rating:" + reviewID +
                        "|Composition:" + compositionSubmitted)

    }



    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region NPS >> Not Tracked with GA
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackNpsRatingSelected(screenName: String, npsRating: Int) {
        // NPS goes only to the event stream, so no Context or GA tracker is needed.
        sendEvent(EventStreamEvent(clientId = getClientId(),
                category = "Order / Product Review",
                action = "NPS Rating Selected",
                label = "NPS:$npsRating",
                screenName = screenName,
                yourStore = getYourStore(),
                cartContents = getCartContents()))
    }
    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region PROFILE
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackPaymentMethodsBack(context: Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Payment Methods")

        sendTrackerEvent(tracker, "Navigation", "Payment Methods-Back")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackNewPaymentCardCancel(context: Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("New Payment Card")

        sendTrackerEvent(tracker, "Navigation", "New Payment Card-Cancel", "Payment Information")

    }

    fun trackNewPaymentCardSave(context:Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("New Payment Card")

        sendTrackerEvent(tracker, "Navigation", "New Payment Card-Save", "Payment Information")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackPaymentMethodDeleted(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Payment Methods")

        sendTrackerEvent(tracker, "User", "Payment Method Deleted")

    }

    fun trackNewPaymentCardNav(context: Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("Payment Methods")

        sendTrackerEvent(tracker, "Navigation", "New Payment Card")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region SIGNUP / LOGIN
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackSignupScreen(context:Context, screenName: String, type: SignupConfig.SignupType, backButtonClicked: Boolean) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        // The when over the enum has no else, so a new SignupType will not compile until it is
        // named here. Both Facebook types share one pair of names.
        val screenName1 = when (type) {
            SignupConfig.SignupType.NORMAL_EMAIL -> "Standard Signup Screen 1"
            SignupConfig.SignupType.FACEBOOK_LINKED, SignupConfig.SignupType.FACEBOOK_NEW -> "Facebook Signup Screen 1"
        }
        val screenName2 = when (type) {
            SignupConfig.SignupType.NORMAL_EMAIL -> "Standard Signup Screen 2"
            SignupConfig.SignupType.FACEBOOK_LINKED, SignupConfig.SignupType.FACEBOOK_NEW -> "Facebook Signup Screen 2"
        }

        // Moving forward sends action screen 1 with label screen 2. Going back sends action
        // "screen 2-Back" with label screen 1, so the label is always where the user went.
        if (!backButtonClicked) {

            sendTrackerEvent(tracker, "Navigation", screenName1, screenName2)
        } else {

            sendTrackerEvent(tracker, "Navigation", screenName2 + "-Back", screenName1)

        }

    }

    fun trackSignupOptions(context: Context, screenName: String, isFacebookSignUp: Boolean) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        val value = when (isFacebookSignUp) {
            true -> "Facebook Login / Signup"
            false -> "Standard Signup"
        }

        sendTrackerEvent(tracker, "Navigation", "Login / Signup Options", value)

    }

    fun trackLoginPasswordResetClick(context: Context) {
        val tracker = getTracker(context)
        tracker!!.setScreenName("Log In / Sign Up")
        sendTrackerEvent(tracker, "Navigation", "Login", "Password Reset")
    }

    fun trackPasswordResetSubmitted(context:Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("Password Reset")

        sendTrackerEvent(tracker, "User", "Password Reset Submitted", "Onboarding")

    }

    fun trackPasswordResetBack(context:Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("Password Reset")

        sendTrackerEvent(tracker, "Navigation", "Password Reset-Back")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion


    //region Analytics Helper Functions

    private fun logGaBlock(prefix: String, braintreeroidGaHit: Map<String, String>, tracker: Tracker) {
        // Returns without logging anything unless GA formatting is enabled in storage.
        if (!StorageTools.getGaFormatting()) {
            return
        }

        var extraLogInfo = prefix
        // "&t" is the GA hit type and is shown upper-cased in the header, so "event" becomes
        // "EVENT".
        if (braintreeroidGaHit.containsKey("&t")) {
            extraLogInfo += " " + braintreeroidGaHit["&t"]!!.toUpperCase()
        }

        extraLogInfo += " {\n"

        // "&cd" holds the screen name that setScreenName put on the tracker.
        if (tracker.get("&cd") != null) {
            extraLogInfo += "**SCREENNAME=" + tracker.get("&cd") + "\n"
        }

        // Known GA keys get readable names, and any other key is printed raw, so no parameter is
        // left out of the block.
        for (key in braintreeroidGaHit.keys) {
            when (key) {
                "&t" -> extraLogInfo += "**TYPE=" + braintreeroidGaHit[key] + "\n"
                "&ea" -> extraLogInfo += "**ACTION=" + braintreeroidGaHit[key] + "\n"
                "&ec" -> extraLogInfo += "**CATEGORY=" + braintreeroidGaHit[key] + "\n"
                "&el" -> extraLogInfo += "**LABEL=" + braintreeroidGaHit[key] + "\n"
                "&ev" -> extraLogInfo += "**VALUE=" + braintreeroidGaHit[key] + "\n"
                else -> extraLogInfo += "**" + key + "=" + braintreeroidGaHit[key] + "\n"
            }
        }

        extraLogInfo += "END GA BLOCK }\n\n******"

        Log.i("", extraLogInfo)

    }

    //endregion

    fun trackAutocompleteImpression(fragment:String, searchResults: List<SearchResultsModel>) {
        val impression = EventStreamEcommerce.AutocompleteImpression(
                1, fragment,
                EventStreamEcommerce.getSuggestionsFromSearchResults(searchResults))

        sendEvent(EventStreamEvent(
                clientId = getClientId(),
                category = "Search",
                action = "Autocomplete Impression",
                label = "Fragment:$fragment",
                ecommerce = EventStreamEcommerce(autocompleteImpression = impression),
                cartContents = getCartContents()
        ))
    }


    fun setCurrentScreen(screenName: String) {
        // Sent as a "screenView" event carrying the screen, store and cart, with no category or
        // action.
        sendEvent(EventStreamEvent(event = "screenView",
                clientId = getClientId(),
                screenName = screenName,
                yourStore = getYourStore(),
                cartContents = getCartContents()))
    }

    fun sendEvent(event: EventStreamEvent) {
        val usesClickStream = App.getInstance().getAppConfig().usesClickStream
        // Events are dropped unless the app config turns click stream on, and a null flag throws.
        if (usesClickStream!!) {
            App.getInstance().sendEventStreamEvent(event)
        }
    }
}
