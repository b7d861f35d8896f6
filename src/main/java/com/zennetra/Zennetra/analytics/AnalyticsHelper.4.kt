package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Cart
import com.google.android.gms.analytics.Tracker

// This file shows part 4 of 8 of the AnalyticsHelper class: the Google Analytics
// screen and event helpers for cart, gifting, order summary and cancel/reschedule flows.
// Members used here but declared in other parts:
//   @Synchronized fun getDefaultTracker(context: Context): Tracker?
//   fun sendGaEvent(tracker: Tracker, category: String, action: String, label: String? = null, value: Long? = null, products: ArrayList<*>? = null, productAction: ProductAction? = null, isShop: Boolean = false)
object AnalyticsHelper {

    fun gaCartStoreMinimumError(
            context: Context, storeId: Int, storeMinimum: Double, storeSubtotal: Double) {
        // Throws NullPointerException when no default tracker is available, so no event is sent
        // and the caller must expect the exception. Every method below follows the same rule.
        val tracker: Tracker = getDefaultTracker(context) ?: throw NullPointerException()
        // The screen name is set on the tracker before the event is sent so that the hit carries
        // it. The name stays on the shared tracker, so later hits from other screens must set
        // their own.
        tracker.setScreenName("Cart")

        // Label fields are "Key:value" pairs joined by "|", and values are inserted as given.
        // Doubles print in Kotlin's default form, so a minimum of 25 with a subtotal of 18.5 gives
        // "StoreMinimum:25.0|CurrentStoreSubtotal:18.5".
        sendGaEvent(tracker, "Cart", "Store Minimum Blockage Alert",
                "Store:$storeId|StoreMinimum:$storeMinimum|CurrentStoreSubtotal:$storeSubtotal")
    }

    fun gaCartStoreMessageDisplayed(context: Context, alertMessage: String) {
        val tracker: Tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cart")

        sendGaEvent(tracker, "Cart", "Service Alert", alertMessage)
    }

    fun gaCartGiftOptionToggled(context: Context, selected: Boolean) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cart")

        val toggleState = if (selected) "On" else "Off"
        // An empty label is passed rather than leaving it out, so the label is "" instead of the
        // sendGaEvent default of null.
        sendGaEvent(tracker, "Cart", "Gifting Toggled $toggleState", "")
    }

    fun gaCartGiftCheckoutDetailsBack(context: Context) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Gifting Checkout Details")

        // No label is given, so sendGaEvent uses its default of null.
        sendGaEvent(tracker, "Navigation", "Gifting Checkout Address")
    }

    fun gaBackButtonFromOrderSummary(context: Context, destinationScreen: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        // destinationScreen is sent as the whole label, unchanged.
        sendGaEvent(tracker, "Navigation", "Order Summary-Back", destinationScreen)
    }

    fun gaOrderSummaryCallStore(context: Context, storeOrderId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary", "Call Store|StoreOrderID:$storeOrderId")
    }

    fun gaOrderSummaryGetDirections(context: Context, storeOrderId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Get Pickup Directions|StoreOrderID:$storeOrderId")
    }

    fun gaOrderSummaryInvite(context: Context, orderId: Int, userId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Refer A Friend|OrderID:$orderId|UserID:$userId")
    }

    fun gaOrderSummarySupportSelected(context: Context, orderId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary", "Zendesk Ticket System|OrderID:$orderId")
    }

    fun gaOrderSummarySocialLink(context: Context, orderId: Int, platform: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Social Media", "Order Summary", "OrderID:$orderId|Platform:$platform")
    }

    fun gaOrderSummaryTapForDetails(context: Context, orderId: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Store Order Details|OrderID:$orderId|StoreOrderID:$storeOrderID")
    }

    fun gaOrderSummaryBackFromDetails(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Store Order Details-Back",
                "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun gaOrderSummaryCancelReschedule(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Store Order Cancel/Reschedule|OrderID:$orderID|StoreOrderID:$storeOrderID")
    }

    fun gaOrderSummaryTrackingNumberList(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Shipping Store Order Tracking Numbers|OrderID:$orderID|StoreOrderID:$storeOrderID")
    }

    fun gaOrderSummaryTrackingUrlSelected(context: Context, action: String, trackingUrl: String,
                                          storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        // The action comes from the caller rather than a fixed string. Only the label shape is
        // fixed here.
        sendGaEvent(tracker, "Navigation", action,
                "Track Shipping Store Order|StoreOrderID:$storeOrderID|TrackingURL:$trackingUrl")
    }

    fun gCancelRescheduleBackButton(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule-Back",
                "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun gCancelRescheduleFailureBackButton(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule Expired-Back",
                "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun gCancelRescheduleContactZennetra(context: Context, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule",
                "Help Center|StoreOrderID:$storeOrderID")
    }

    fun gCancelRescheduleExpiredContactZennetra(context: Context, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule Expired",
                "Help Center|StoreOrderID:$storeOrderID")
    }

    fun gCancelRescheduleOptions(context: Context, storeOrderID: String, selection: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        // The selection becomes part of the action, so each choice shows as its own action. For
        // example, selection "X" gives "Cancel/Reschedule Dropdown-X".
        sendGaEvent(tracker, "Store Order Cancel/Reschedule",
                "Cancel/Reschedule Dropdown-$selection", "StoreOrderID:$storeOrderID")
    }

    fun gCancelReasons(context: Context, storeOrderID: String, reasonId: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule",
                "Cancellation Reason Dropdown-$reasonId", "StoreOrderId:$storeOrderID")
    }

    fun gRescheduleDateSelected(context: Context, storeOrderID: String, date: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Reschedule Date Browse",
                "StoreOrderID:$storeOrderID|DeliveryDate:$date")
    }

    fun gRescheduleTimeSelected(context: Context, storeOrderID: String, date: String,
                                timeWindow: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Reschedule Time Browse",
                "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$timeWindow")
    }

    fun gCancelOrder(context: Context, storeOrderID: String, reasonId: String, status: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        val details = "StoreOrderID:$storeOrderID|CancellationReason:$reasonId"
        // The status is appended to the action. For example, status "S" gives "Store Order Cancel
        // S", while the cancellation reason goes in the label.
        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Store Order Cancel $status", details)
    }

    fun gRescheduleOrder(context: Context, storeOrderID: String, date: String, time: String,
                         status: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        val details = "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$time"
        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Store Order Reschedule $status", details)
    }

    /**
     * Which action is sent depends on the gift flag of the app-wide cart at the moment of the
     * call, not on a parameter.
     */
    fun gaScheduleDeliveryCancel(context: Context, destination: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        // The cart is read fresh on each call, so toggling gifting changes the action for later
        // calls.
        val app = App.get()
        val cart: Cart = app.cart

        sendGaEvent(tracker, "Navigation", if (cart.isAGift) "Gifting Checkout Scheduling-Back" else
            "Delivery Scheduling-Back", destination)
    }

    fun gaScheduleDeliverySave(context: Context, dateString: String, timeRange: String,
                               isGift: Boolean, giftType: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        // The date is wrapped as "{Date …}" and ends with "|", so the time pair can be appended
        // directly. For dateString "D" and timeRange "T", the detail is "DeliveryDate:{Date
        // D}|DeliveryTime:{T}".
        val dateInfo = "DeliveryDate:{Date $dateString}|"
        val timeInfo = "DeliveryTime:{$timeRange}"
        var detail = dateInfo + timeInfo

        var action = "Delivery Scheduled"
        // For gifts, both the action and the detail gain a prefix. With giftType "G", the action
        // is "Gifting Delivery Scheduled" and the detail is "GiftType:G|DeliveryDate:{Date
        // D}|DeliveryTime:{T}". When isGift is false, giftType is ignored.
        if (isGift) {
            action = "Gifting ${action}"
            detail = "GiftType:${giftType}|${detail}"
        }

        sendGaEvent(tracker, "Checkout", action, detail)
    }

    fun gaScheduleDeliveryDayBrowse(context: Context, dateString: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        // The trailing "|" is kept so that this label matches the date part of the labels sent by
        // the time-browse and save events.
        sendGaEvent(tracker, "Checkout", "Delivery Date Browse",
                "DeliveryDate:{Date $dateString}|")
    }

    fun gaScheduleDeliveryTimeBrowse(context: Context, dateString: String, timeString: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        // This builds the same date and time layout as gaScheduleDeliverySave, without the gift
        // prefix.
        val dateInfo = "DeliveryDate:{Date $dateString}|"
        val timeInfo = "DeliveryTime:{$timeString}"
        sendGaEvent(tracker, "Checkout", "Delivery Time Browse", dateInfo + timeInfo)
    }
}
