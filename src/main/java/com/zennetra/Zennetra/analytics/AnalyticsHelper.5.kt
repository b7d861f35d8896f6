package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Cart
import com.google.android.gms.analytics.Tracker

/**
 * Google Analytics screen-tracking and event methods for the order feedback, account,
 * checkout, billing, payment method and address book screens.
 */
class AnalyticsHelper {

    // region Order Feedback
    fun gaFeedbackInitialThumbs(context: Context, isHappy: Boolean, orderId: Int) {
        // getDefaultTracker returns a nullable tracker, and the !! throws NullPointerException
        // when it is null. Every method in this class does the same, so a missing tracker crashes
        // the caller instead of silently skipping the hit.
        val tracker: Tracker = getDefaultTracker(context)!!
        // The screen name is stored on the tracker and sent with later hits, so it must be set
        // before sendGaEvent. If the order is swapped, the event is reported under whatever screen
        // was set last.
        tracker.setScreenName("Order Summary")
        // Builds a pipe-separated label, for example isHappy = true and orderId = 1234 give
        // "Response:Happy|OrderID:1234".
        sendGaEvent(tracker, "App Review", "Initial Satisfaction Question Answered", "Response:" + (if (isHappy) "Happy" else "Unhappy") + "|OrderID:" + orderId)
    }

    fun gaFeedbackSecondaryDissatisfaction(context: Context, acceptHelp: Boolean, orderId: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendGaEvent(tracker, "App Review", "Secondary Dissatisfaction Question Answered", "Response:" + (if (acceptHelp) "Accept Help" else "Decline Help") + "|OrderID:" + orderId)
    }

    fun gaFeedbackSecondarySatisfaction(context: Context, giveReview: Boolean, orderId: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendGaEvent(tracker, "App Review", "Secondary Satisfaction Question Answered", "Response:" + (if (giveReview) "Give Review" else "Withhold Review") + "|OrderID:" + orderId)
    }

    // endregion
    // region Account
    fun gaAccountLogin(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Login / Sign Up")
    }

    fun gaAccountNotification(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Notifications", "Account", "Notifications")
    }

    fun gaAccountHelpCenter(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Help Center")
    }

    fun gaAccountTerms(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Terms and Service")
    }

    fun gaAccountPrivacy(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Privacy Policy")
    }

    fun gaAccountOrderHistory(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Order History")
    }

    fun gaAccountRefer(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Refer a Friend")
    }

    fun gaAccountDetails(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Account Details")
    }

    fun gaAccountAddressBook(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Address Book")
    }

    fun gaAccountPaymentMethods(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Payment Methods")
    }

    fun gaOrderNotesCancel(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        // Navigation events put the current screen plus "-Back" in the action and the destination
        // screen in the label.
        sendGaEvent(tracker, "Navigation",
                "Special Order Instructions-Back",
                "Checkout Review Order")
    }

    fun gaOrderNotesSave(context: Context, notes: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        // The user's notes go out unchanged as the label, so an empty note is sent as an empty
        // label.
        sendGaEvent(tracker, "Checkout", "Special Order Instructions Saved", notes)
    }

    // endregion
    // region Checkout
    fun gaFinalizeFullOrderList(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Store Order Full Contents")
        sendGaEvent(tracker, "Navigation",
                "Store Order Full Contents-Back",
                "Checkout Review Order")
    }

    fun gaFinalizeBackSelected(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        // The cart is read from App at call time, so the gift prefix reflects the cart as it is
        // when the event fires.
        val app: App = App.get()
        val cart: Cart = app.getCart()
        // A gift cart gives the action "Gifting Checkout Review Order-Back", and any other cart
        // gives "Checkout Review Order-Back".
        sendGaEvent(tracker, "Navigation",
                (if (cart.isAGift()) "Gifting " else "") + "Checkout Review Order-Back", "Cart")
    }

    fun gaFinalizeViewMoreItems(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Checkout Review Order",
                "Store Order Full Contents")
    }

    fun gaFinalizeViewDeliveryScheduling(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        var screen: String = "Checkout Review Order"
        var action: String = "Delivery Scheduling"
        val app: App = App.get()
        val cart: Cart = app.getCart()
        // For gifts both values change, and the action is replaced rather than prefixed: it
        // becomes "Gifting Checkout Scheduling", not "Gifting Delivery Scheduling".
        if (cart.isAGift()) {
            screen = "Gifting " + "Checkout Review Order"
            action = "Gifting Checkout Scheduling"
        }
        sendGaEvent(tracker, "Navigation", screen, action)
    }

    fun gaFinalizeViewViewAddress(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        var screen: String = "Checkout Review Order"
        var action: String = "Checkout Address"
        val app: App = App.get()
        val cart: Cart = app.getCart()
        // Unlike scheduling, here both the screen and the action simply gain the "Gifting "
        // prefix.
        if (cart.isAGift()) {
            screen = "Gifting " + "Checkout Review Order"
            action = "Gifting " + "Checkout Address"
        }
        sendGaEvent(tracker, "Navigation", screen, action)
    }

    fun gaFinalizeViewPaymentOptions(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Checkout Review Order",
                "Checkout Billing")
    }

    fun gaFinalizeViewPlaceOrder(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation",
                "Checkout Review Order-Place Order",
                "Order Summary")
    }

    fun gaFinalizeViewSubstitutionPreference(context: Context, preference: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Checkout", "Substitution Preference Selected", preference)
    }

    fun gaFinalizeViewAddMessage(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Checkout Review Order",
                "Special Order Instructions")
    }

    /**
     * The label is "code|Applied" on success and "code|Not Applied|message" on failure. For
     * example, "SAVE10|Not Applied|Expired" comes from promoCode "SAVE10" and errorMessage
     * "Expired". errorMessage is dropped when success is true, and promoValue is widened to Long
     * for the value argument.
     */
    fun gaCheckoutPromoCode(context: Context, promoCode: String, success: Boolean, errorMessage: String, promoValue: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout")

        // Sent as a non-interaction event
        sendGaEvent(tracker, "Checkout", "Promo Code Submitted", promoCode + "|" + (if (success) "Applied" else "Not Applied|$errorMessage"), promoValue.toLong(), null, null, true)
    }

    fun gaFinalizeViewTipChanged(context: Context, tip: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        // In Kotlin "{$tip}" keeps the braces literally, so tip "15%" yields "Tip Selected:{15%}".
        // The custom variant below follows the same brace format.
        sendGaEvent(tracker, "Checkout", "Tip Changed", "Tip Selected:{$tip}")
    }

    fun gaFinalizeViewTipChangedCustom(context: Context, custom: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        // custom "7.50" yields "Tip Selected:{Custom}|CustomAmount:{7.50}".
        sendGaEvent(tracker, "Checkout", "Tip Changed", "Tip Selected:{Custom}|CustomAmount:{$custom}")
    }

    fun gaFinalizeViewRemovePromo(context: Context, promo: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Checkout", "Promo Code Removed", "PromoCode:$promo")
    }

    fun gaFinalizeViewOnPageView(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        // GA page tracking
        tracker.setScreenName("Checkout Review Order")
        // The trailing number distinguishes this checkout event from the billing one, which passes
        // 3 with the same category and action.
        sendGaEvent(tracker, "ecommerce", "checkout", "Review", 4)
    }

    // endregion
    // region Payment
    fun gaBillingViewBack(context: Context, destination: String, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        // The screen name depends on inCheckoutFlow, but the action stays "Checkout Billing-Back"
        // either way; only the label varies, with the caller's destination.
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        sendGaEvent(tracker, "Navigation", "Checkout Billing-Back", destination)
    }

    fun gaPaymentMethodsBack(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Payment Methods")
        // This overload sends no label, unlike most navigation events here.
        sendGaEvent(tracker, "Navigation", "Payment Methods-Back")
    }

    fun gaPaymentMethodsNew(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Payment Methods")
        sendGaEvent(tracker, "Navigation", "New Payment Card")
    }

    fun gaPaymentMethodsDelete(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Payment Methods")
        sendGaEvent(tracker, "User", "Payment Method Deleted")
    }

    fun gaNewPaymentCardBack(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("New Payment Card")
        sendGaEvent(tracker, "Navigation", "New Payment Card-Cancel", "Payment Information")
    }

    fun gaNewPaymentCardSave(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("New Payment Card")
        sendGaEvent(tracker, "Navigation", "New Payment Card-Save", "Payment Information")
    }

    fun gaNewPaymentCardScan(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("New Payment Card")
        sendGaEvent(tracker, "User", "Scan My Card", "New Payment Card")
    }

    fun gaBillingViewScanCard(context: Context, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        sendGaEvent(tracker, "User", "Scan My Card", "Checkout Billing")
    }

    fun gaBillingViewContinueFromCheckout(context: Context, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        sendGaEvent(tracker, "Navigation", "Checkout Billing-Continue", "Cart Finalize")
    }

    fun gaBillingViewLoaded(context: Context, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        // getGaBillingTitle is called twice with the same argument, so the screen name and the
        // event label always match.
        sendGaEvent(tracker, "ecommerce", "checkout", getGaBillingTitle(inCheckoutFlow), 3)
    }

    // endregion
    // region AddressBook
    fun gaAddressBookBack(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        // GA page tracking
        tracker.setScreenName("Address Book")
        //GA event tracking
        sendGaEvent(tracker, "Navigation", "Address Book-Back")
    }
    // endregion
}
