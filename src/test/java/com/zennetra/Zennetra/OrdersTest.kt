/*
 * Exercises the order screens end to end under Robolectric. Orders are placed directly on the
 * ShopBackend through TestShop.call; the real activities are then built, tapped and read on
 * screen, and the backend's JSON is read back to confirm what the screens sent. setUp starts the
 * backend, signs in and approves payments. Every activity is built through open, which records its
 * controller so tearDown can close them newest first before stopping the backend. A tap that
 * starts a screen only records an intent, so each test takes that intent from the shadow and
 * builds the next activity itself.
 */
package com.zennetra.Zennetra

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.ordersummary.CancelRescheduleActivity
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryItemListActivity
import com.zennetra.Zennetra.activities.ordersummary.TrackingListActivity
import com.zennetra.Zennetra.adapters.StoreOrderSummaryAdapter
import com.zennetra.Zennetra.model.Shipment
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    @Before
    fun setUp() {
        // The backend must be running before signIn, and payment approval is set before any test
        // places an order through checkout.
        TestShop.start()
        TestShop.signIn()
        ShopBackend.setPaymentsApproved(true)
    }

    /** The screens a test opened: the bus is one static Bus, so each is taken down as a device would. */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * setup() takes the activity through create, start, resume and visible. The controller is
     * recorded first, so tearDown can close the activity even if the test fails partway through.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }

    @After
    fun tearDown() {
        // Screens are closed in reverse order, so one opened on top goes down before the one under
        // it. runCatching lets a failing close still leave the remaining closes and the backend
        // stop to run.
        opened.reversed().forEach { runCatching { it.close() } }
        TestShop.stop()
    }

    /** Places an order at the stand-in as checkout does (POST checkout), at the demo user's address. */
    private fun placeOrder(items: String): JsonObject {
        // The order goes to the delivery address the app holds after sign-in; the !! fails here if
        // there is none.
        val address = App.getInstance().getDeliveryAddress()!!
        // The body is built by string templating, so items must already be valid JSON objects
        // separated by commas.
        return TestShop.call("POST", "checkout", """{"items":[$items],"address_id":${address.addressId}}""").getAsJsonObject("order")
    }

    /** Two stores: Downtown Wine & Spirits (2 West Coast IPA) and Brooklyn Bottle Shop (4 Golden Lager). */
    private fun placeTwoStoreOrder() = placeOrder("""{"item_id":10011101,"quantity":2},{"item_id":10021102,"quantity":4}""")

    /** The user's orders as the stand-in holds them (the list does not move their status). */
    private fun storeOrder(storeOrderId: Int): JsonObject = TestShop.call("GET", "user/1/orders").getAsJsonArray("orders")
        .flatMap { it.asJsonObject.getAsJsonArray("store_orders") }.map { it.asJsonObject }
        .first { it.get("store_order_id").asInt == storeOrderId }

    private fun summary(orderId: Int, inCheckoutFlow: Boolean): OrderSummaryActivity {
        // The summary is returned only once position 1 has a view holder, so callers can rely on
        // two bound store cards.
        val intent = Intent(App.getInstance(), OrderSummaryActivity::class.java)
            .putExtra(NavTools.EXTRA_ORDER_ID, orderId).putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, inCheckoutFlow)
        val activity = open(OrderSummaryActivity::class.java, intent).get()
        TestShop.waitFor("the order's store cards") { card(activity, 1) != null }
        return activity
    }

    private fun card(activity: OrderSummaryActivity, position: Int): StoreOrderSummaryAdapter.StoreOrderViewHolder? {
        // This returns null rather than throwing while the list is not yet inflated, so waitFor
        // can keep polling it.
        val list = activity.findViewById<RecyclerView>(R.id.card_order_summary_store_list) ?: return null
        TestShop.shownTexts(activity)
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // is why tests scroll to a card before using it.
        return list.findViewHolderForAdapterPosition(position) as StoreOrderSummaryAdapter.StoreOrderViewHolder?
    }

    /** Scrolls the screen until [view] shows, as a finger would. */
    private fun scrollTo(view: View) {
        // Idling first lets pending layout run, so the view has its real width and height when its
        // rectangle is requested.
        shadowOf(Looper.getMainLooper()).idle()
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    }

    private fun clickDialogButton(which: Int) {
        // This uses whichever dialog was shown last, so it must be called right after the action
        // that opens the dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        TestShop.tap(dialog.getButton(which))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun placedOrderShowsInSummaryWithItsStoresItemsAndTotalsAndItsStatusMoves() {
        val order = placeTwoStoreOrder()
        // Passing true opens the summary as within checkout. The order has one store order per
        // store, so two cards.
        val activity = summary(order.get("order_id").asInt, true)
        val storeOrders = order.getAsJsonArray("store_orders").map { it.asJsonObject }
        // Each card is scrolled into view before its texts are read, because only a laid-out
        // position has a view holder.
        for ((position, so) in storeOrders.withIndex()) {
            scrollTo(card(activity, position)!!.itemView)
            val texts = TestShop.shownTexts(activity)
            assertTrue(texts.contains(so.getAsJsonObject("store").get("name").asString))
            // The total is compared with the backend's string form of it, so the card must show
            // exactly that text.
            assertTrue(texts.contains(so.get("order_total").asString))
        }
        // The delivery address's phone, as the app formats it.
        val phone = activity.findViewById<android.widget.TextView>(R.id.delivery_phone)
        scrollTo(phone)
        assertTrue(TestShop.shownTexts(activity).contains(activity.getString(R.string.summary_delivery_address_phone, "(212) 555-0199")))
        // Placed: the tracker's first step. The stores start preparing it; the 10 s poll (a real-time Timer) brings that.
        assertEquals(0, card(activity, 0)!!.statusStep)
        // advanceOrder moves the order on the backend only. The screen learns of it solely through
        // its own poll, which the loop below waits for.
        TestShop.backend.advanceOrder(order.get("order_id").asInt)
        // The wall-clock bound of 15 s exceeds the 10 s poll interval, because idling the looper
        // does not make a real-time timer fire sooner.
        val end = System.currentTimeMillis() + 15000
        while (card(activity, 0)!!.statusStep != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Asserting again after the loop makes a timeout fail here with the step values, instead
        // of passing silently.
        assertEquals(1, card(activity, 0)!!.statusStep)
        assertEquals(1, card(activity, 1)!!.statusStep)

        // The card's items open the store order's item list.
        scrollTo(card(activity, 0)!!.viewMoreItemsCard)
        TestShop.tap(card(activity, 0)!!.viewMoreItemsCard)
        shadowOf(Looper.getMainLooper()).idle()
        // The tap records an intent but starts nothing, so the intent is taken and its screen
        // built from it.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OrderSummaryItemListActivity::class.java.name, started.component!!.className)
        val items = open(OrderSummaryItemListActivity::class.java, started).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(TestShop.shownTexts(items).any { it.contains("West Coast IPA") })
    }

    /** Taps a store card's cancel button and returns the cancel/reschedule screen it opens (the summary stops under it). */
    private fun openCancelReschedule(storeOrderId: Int): CancelRescheduleActivity {
        // The intent starts with order id 0. The putExtra on the same key below replaces it with
        // the order id found for this store order.
        val intent = Intent(App.getInstance(), OrderSummaryActivity::class.java)
            .putExtra(NavTools.EXTRA_ORDER_ID, 0).putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, false)
        // The parent order is found by scanning all of user 1's orders for one whose store orders
        // include the given id; first throws NoSuchElementException if none does.
        val orderId = TestShop.call("GET", "user/1/orders").getAsJsonArray("orders").map { it.asJsonObject }
            .first { o -> o.getAsJsonArray("store_orders").any { it.asJsonObject.get("store_order_id").asInt == storeOrderId } }.get("order_id").asInt
        val controller = open(OrderSummaryActivity::class.java, intent.putExtra(NavTools.EXTRA_ORDER_ID, orderId))
        val summary = controller.get()
        // Only card 0 is awaited and tapped, so this suits orders whose store order of interest is
        // their first card, as the single-store orders below are.
        TestShop.waitFor("the order's store card") { card(summary, 0) != null }
        scrollTo(card(summary, 0)!!.cancelButton)
        TestShop.tap(card(summary, 0)!!.cancelButton)
        TestShop.waitFor("the cancel/reschedule screen") { shadowOf(summary).peekNextStartedActivity() != null }
        val started = shadowOf(summary).nextStartedActivity
        // The summary is paused and stopped, not closed, as it would be under a newly started
        // screen. It stays in opened, so tearDown still closes it.
        controller.pause().stop()
        return open(CancelRescheduleActivity::class.java, started).get()
    }

    @Test
    fun storeOrderIsCancelledWithAReasonAndAnotherRescheduled() {
        // Two separate single-store orders are placed, so each store order is the first card of
        // its own summary.
        val first = placeOrder("""{"item_id":10011101,"quantity":2}""").getAsJsonArray("store_orders")[0].asJsonObject.get("store_order_id").asInt
        val second = placeOrder("""{"item_id":10021102,"quantity":4}""").getAsJsonArray("store_orders")[0].asJsonObject.get("store_order_id").asInt

        // Cancel the first with a reason and a comment.
        val cancel = openCancelReschedule(first)
        // Each order's first store order is numbered 1, and the formatted label is matched against
        // the end of a shown text.
        val number = cancel.getString(R.string.order_summary_order_number, 1)
        assertTrue("the order's first store order is number 1", TestShop.shownTexts(cancel).any { it.endsWith(number) })
        // The backend is later expected to hold void_reason_id 2 for spinner position 2.
        cancel.findViewById<Spinner>(R.id.cancelReasonSpinner).setSelection(2)
        cancel.findViewById<EditText>(R.id.cancelCommentInput).setText("Plans changed")
        TestShop.shownTexts(cancel)
        TestShop.tap(cancel.findViewById<View>(R.id.actionButton))
        // The action button opens a confirmation dialog, and only its positive button sends the
        // request.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        TestShop.waitFor("the cancel to finish the screen") { cancel.isFinishing }
        // The finished cancel screen is the last one opened; it is closed here before the second
        // openCancelReschedule builds new screens.
        opened.last().close()
        // The result is checked on the backend rather than on screen: status 7, plus the chosen
        // reason and the comment.
        val voided = storeOrder(first)
        assertEquals(7, voided.get("status").asInt)
        assertEquals(2, voided.get("void_reason_id").asInt)
        assertEquals("Plans changed", voided.get("void_comment").asString)

        // Reschedule the second to the second offered window.
        val reschedule = openCancelReschedule(second)
        // Position 1 of this spinner makes the screen show delivery windows in timeList.
        reschedule.findViewById<Spinner>(R.id.modifyOptionSpinner).setSelection(1)
        val times = reschedule.findViewById<RecyclerView>(R.id.timeList)
        // More than one window must be shown, because the second one is picked.
        TestShop.waitFor("the delivery windows") { TestShop.shownTexts(reschedule).isNotEmpty() && times.childCount > 1 }
        // The slot's label is read before the tap, so it can be matched against the moved order's
        // label afterwards.
        val slot = times.getChildAt(1).findViewById<TextView>(R.id.delivery_time_label).text.toString()
        TestShop.tap(times.getChildAt(1).findViewById<View>(R.id.delivery_time_layout))
        TestShop.tap(reschedule.findViewById<View>(R.id.actionButton))
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        TestShop.waitFor("the reschedule to finish the screen") { reschedule.isFinishing }
        val moved = storeOrder(second)
        assertEquals(50, moved.get("status").asInt)
        // endsWith is used because the backend's label may carry text before the window label.
        assertTrue(moved.get("deliver_at_label").asString.endsWith(slot))
    }

    @Test
    fun orderHistoryListsFiltersAndReordersIntoTheCart() {
        val kept = placeOrder("""{"item_id":10011101,"quantity":2}""")
        val cancelled = placeOrder("""{"item_id":10021102,"quantity":4}""")
        // The second order is cancelled directly through the backend's void endpoint, not the UI,
        // so the history starts with one kept and one cancelled order.
        TestShop.call("POST", "store_orders/${cancelled.getAsJsonArray("store_orders")[0].asJsonObject.get("store_order_id").asInt}/void",
            """{"reason_id":1,"comment":"mistake"}""")

        val main = open(MainActivity::class.java, Intent(App.getInstance(), MainActivity::class.java)).get()
        // The account tab is opened, then My Orders is tapped. The history counts as loaded once
        // its adapter holds both orders.
        main.openAccountTab()
        shadowOf(Looper.getMainLooper()).idle()
        TestShop.tap(main.findViewById<View>(R.id.v4_account_my_orders))
        TestShop.waitFor("the order history") { main.findViewById<RecyclerView>(R.id.v4_order_history_recycler)?.adapter?.itemCount == 2 }
        val list = main.findViewById<RecyclerView>(R.id.v4_order_history_recycler)

        // The filter: cancelled orders only (a touch, then the choice, as a user picks it).
        val spinner = main.findViewById<Spinner>(R.id.v4_order_history_filter_spinner)
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.setSelection(3)
        // Filter position 3 is treated as cancelled-only. The wait needs the cancelled order's id
        // on screen and exactly one row.
        TestShop.waitFor("the cancelled orders") { TestShop.shownTexts(main).any { it.contains("${cancelled.get("order_id").asInt}") } && list.adapter?.itemCount == 1 }

        // Back to all, and reorder the kept order into the cart.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.setSelection(0)
        // Waiting for two rows again ensures the list has reloaded with all orders before any card
        // is used.
        TestShop.waitFor("all orders") { TestShop.shownTexts(main).isNotEmpty() && list.adapter?.itemCount == 2 }
        TestShop.shownTexts(main)
        // Newest first: the kept order is the second card.
        list.scrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolling to position 1 and idling gives it a view holder; the !! fails otherwise.
        val keptCard = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The card number text ends with the order id, which identifies this as the kept order's
        // card.
        assertTrue(keptCard.findViewById<TextView>(R.id.account_order_history_card_number).text.endsWith("${kept.get("order_id").asInt}"))
        val reorder = keptCard.findViewById<View>(R.id.account_order_history_reorder)
        scrollTo(reorder)
        TestShop.tap(reorder)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CartActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The reorder fills the app's cart before CartActivity would show, so the cart is read
        // from App without building that screen. It must hold exactly the kept order's single line
        // of 2 units.
        val inCart = App.getInstance().cart.cartItems.associate { it.itemId to it.quantity }
        assertEquals(mapOf(10011101 to 2), inCart)
    }

    @Test
    fun orderHistoryRequestsTheNextPageAtTheEndOfTheList() {
        // Six single-item orders, one more than a page of 5, so page 2 holds exactly one.
        repeat(6) { placeOrder("""{"item_id":10011101,"quantity":2}""") }
        val main = open(MainActivity::class.java, Intent(App.getInstance(), MainActivity::class.java)).get()
        // The history is opened directly with the all-statuses filter, without the account-tab
        // path.
        main.openOrderHistory(com.zennetra.Zennetra.util.OrderTools.ORDER_STATUSES_ALL)
        // Pages hold 5 orders; the sixth comes with page 2 once the end of the list shows.
        val list = { main.findViewById<RecyclerView>(R.id.v4_order_history_recycler) }
        // list is a lambda, so each read looks the RecyclerView up again instead of holding one
        // found before it existed.
        TestShop.waitFor("page 1") { list()?.adapter?.itemCount == 5 }
        // Position 4 is the last row of page 1, and showing it should make the list request page
        // 2, giving 5 + 1 = 6 rows.
        list().scrollToPosition(4)
        TestShop.waitFor("page 2") { TestShop.shownTexts(main).isNotEmpty() && list().adapter?.itemCount == 6 }
    }

    @Test
    fun cancellingAnOrderTheStoreHasStartedShowsTheExpiredState() {
        // The cancel screen opens while the order is freshly placed. advanceOrder then moves it on
        // the backend, so the screen's view is out of date when the request goes out.
        val order = placeOrder("""{"item_id":10011101,"quantity":2}""")
        val storeOrderId = order.getAsJsonArray("store_orders")[0].asJsonObject.get("store_order_id").asInt
        val cancel = openCancelReschedule(storeOrderId)
        TestShop.backend.advanceOrder(order.get("order_id").asInt)
        cancel.findViewById<Spinner>(R.id.cancelReasonSpinner).setSelection(1)
        TestShop.shownTexts(cancel)
        TestShop.tap(cancel.findViewById<View>(R.id.actionButton))
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The screen stays open and switches to the expired view: the title shows and the action
        // button is gone.
        TestShop.waitFor("the expired state") { cancel.findViewById<View>(R.id.expiredTitleText).visibility == View.VISIBLE && cancel.findViewById<View>(R.id.actionButton).visibility == View.GONE }
        assertTrue(!cancel.isFinishing)
        // The backend keeps status 2, the value after one advance from the 1 a new order has in
        // the test below, so the cancel was not applied.
        assertEquals(2, storeOrder(storeOrderId).get("status").asInt)
    }

    @Test
    fun cancelWithoutAReasonSendsNothing() {
        // No reason is chosen, so the reason spinner keeps its initial selection when the action
        // is tapped.
        val storeOrderId = placeOrder("""{"item_id":10011101,"quantity":2}""").getAsJsonArray("store_orders")[0].asJsonObject.get("store_order_id").asInt
        val cancel = openCancelReschedule(storeOrderId)
        TestShop.tap(cancel.findViewById<View>(R.id.actionButton))
        shadowOf(Looper.getMainLooper()).idle()
        // The "choose a reason" notice instead of the confirmation; the stand-in keeps the order.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's message is read through android.R.id.message, so the exact notice text can
        // be compared.
        assertEquals(cancel.getString(R.string.order_summary_modify_need_cancelation_reason_body),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Status 1, the value of a newly placed order here, shows that no cancel reached the
        // backend.
        assertEquals(1, storeOrder(storeOrderId).get("status").asInt)
        assertTrue(!cancel.isFinishing)
    }

    @Test
    fun trackingCodeOpensItsPage() {
        // The two shipments are built in the test, so this screen needs no backend order. Its
        // extras use plain string keys rather than NavTools constants.
        val shipments = arrayListOf(
            Shipment("UPS", listOf("1Z999"), true, "https://track.example/ups/1Z999"),
            Shipment("FedEx", listOf("7777"), true, "https://track.example/fedex/7777"))
        val intent = Intent(App.getInstance(), TrackingListActivity::class.java)
            .putParcelableArrayListExtra("shipping_links", shipments).putExtra("store_order_id", "9001")
        val activity = open(TrackingListActivity::class.java, intent).get()
        val list = activity.findViewById<RecyclerView>(R.id.tracking_number_list)
        assertTrue(TestShop.shownTexts(activity).containsAll(listOf("1Z999", "7777")))
        // Position 1 is the second shipment, so the tap must open that shipment's link and not the
        // first one's.
        TestShop.tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tracking_cell))
        shadowOf(Looper.getMainLooper()).idle()
        // Inside this test, this local name hides the class's opened list of controllers.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://track.example/fedex/7777", opened.dataString)
    }
}
