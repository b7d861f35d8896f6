/*
 * Walks the cart and checkout screens against the TestShop backend: repricing when quantities
 * change, the store minimum, promo codes and tips, approved, declined and scheduled payments,
 * switching cards, and the signed-out and empty-cart branches. Each screen is built through open,
 * which records its controller so tearDown can destroy it before the backend stops. Helpers act as
 * a user would: they find a row by its text, scroll a view into sight and tap. shows and waitFor
 * poll until the backend's answer has reached the screen. setUp resets the static tip choice on
 * Cart so a tip chosen in one test does not carry into the next.
 */
package com.zennetra.Zennetra

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.activities.checkout.finalize.CheckoutFinalizeActivity
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleDeliveryActivity
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity
import com.zennetra.Zennetra.model.Cart
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    private lateinit var app: App

    @Before
    fun setUp() {
        TestShop.start()
        app = RuntimeEnvironment.getApplication() as App
        // The selected tip is static on Cart, so it outlives the activities of the previous test.
        Cart.setSelectedTip(Cart.Tip.NULL)
    }

    /** The bus is one for the whole run: screens left open would take the next test's events. */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // runCatching lets the remaining screens be torn down even if one of them throws. Pause,
        // stop, destroy follows the lifecycle order.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        TestShop.stop()
    }

    /**
     * The controller is recorded before setup(), so tearDown still reaches it if setup() throws.
     */
    private fun <T : Activity> open(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).also { opened.add(it) }.setup().get()

    /** Adds a line of store 101 to the App cart as the product page does. */
    private fun add(itemId: Int, variantId: Int, catalogItemId: Int, name: String, quantity: Int) {
        // The quantity goes into the item and is also passed as the amount to add, as in the App
        // cart tests.
        app.cart.addToCart(app, CartItem(itemId = itemId, variantId = variantId, catalogItemId = catalogItemId,
            storeId = 101, name = name, quantity = quantity), quantity, false)
    }

    private fun addBourbon() = add(10071101, 10071, 1007, "Old Barrel Kentucky Bourbon", 1)

    private fun openCart(): CartActivity {
        val cart = open(CartActivity::class.java)
        // The screen is only usable once the backend has priced the cart and cart_response is set.
        TestShop.waitFor("priced cart") { app.cart.cart_response != null }
        return cart
    }

    /**
     * Walks the view tree depth first and collects every view with the id in tree order, using out
     * as the shared accumulator.
     */
    private fun views(v: View, id: Int, out: MutableList<View> = ArrayList()): List<View> {
        if (v.id == id) out.add(v)
        if (v is ViewGroup) for (k in 0 until v.childCount) views(v.getChildAt(k), id, out)
        return out
    }

    /** The control [id] in the cart row that shows [name]. */
    private fun rowControl(activity: Activity, name: String, id: Int): View {
        TestShop.shownTexts(activity)
        // Climbs from the row's name view through its parents until one of them contains the
        // wanted control, which makes that parent the row.
        var v: View = views(activity.window.decorView, R.id.item_name).first { (it as TextView).text == name }
        while (v.findViewById<View>(id) == null) v = v.parent as View
        return v.findViewById(id)
    }

    /** Scrolls the screen until [view] shows, as a finger would. */
    private fun scrollTo(view: View) {
        // Idling first lets layout run, so the view has a real width and height. The rectangle is
        // in the view's own coordinates, and true asks for an immediate scroll.
        shadowOf(Looper.getMainLooper()).idle()
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    }

    /** Scrolls the review screen to its end, where Place order is. */
    private fun scrollToPlaceOrder(checkout: CheckoutFinalizeActivity): View {
        shadowOf(Looper.getMainLooper()).idle()
        val scroller = checkout.findViewById<NestedScrollView>(R.id.checkoutScrollView)
        // The offset puts the bottom of the content at the bottom of the viewport: for example,
        // content 3000 px tall in a 1200 px viewport scrolls to 1800.
        scroller.scrollTo(0, scroller.getChildAt(0).height - scroller.height)
        return checkout.findViewById<Button>(R.id.place_order_button)
    }

    private fun shows(activity: Activity, text: String) {
        // A substring match, so "56.97" is found inside a formatted "$56.97".
        TestShop.waitFor("\"$text\" shown") { TestShop.shownTexts(activity).any { it.contains(text) } }
    }

    /** Signed in, the cart priced, checkout tapped: the screen the cart starts, built. */
    private fun checkoutScreen(): CheckoutFinalizeActivity {
        TestShop.signIn()
        addBourbon()
        val cart = openCart()
        TestShop.tap(cart.findViewById<Button>(R.id.checkout_button))
        // Robolectric records the started intent but does not launch the activity, so the next
        // screen is built from that intent.
        val next = shadowOf(cart).nextStartedActivity
        assertEquals(CheckoutFinalizeActivity::class.java.name, next.component!!.className)
        return open(CheckoutFinalizeActivity::class.java, next)
    }

    @Test
    fun quantityChangeAndRemovalRepriceTheCart() {
        addBourbon()
        add(10011101, 10011, 1001, "West Coast IPA", 2)
        val cart = openCart()
        // The starting total with both lines in the cart.
        shows(cart, "56.97")
        TestShop.tap(rowControl(cart, "West Coast IPA", R.id.add_quantity))
        // Adding one more IPA raises the total by 10.99, from 56.97 to 67.96.
        shows(cart, "67.96")
        TestShop.tap(rowControl(cart, "Old Barrel Kentucky Bourbon", R.id.remove_item_text))
        shows(cart, "32.97")
        // After removal, only the IPA line remains in the App cart.
        assertEquals(listOf(10011101), app.cart.cart_items.map { it.itemId })
    }

    @Test
    fun storeMinimumNotMetKeepsCheckoutDisabled() {
        add(10011101, 10011, 1001, "West Coast IPA", 1)
        val cart = openCart()
        // A single IPA is below the store minimum, so the cart is expected to show a message about
        // the minimum.
        shows(cart, "minimum")
        assertFalse(cart.findViewById<Button>(R.id.checkout_button).isEnabled)
    }

    @Test
    fun promoCodeAndTipChangeTheTotal() {
        val checkout = checkoutScreen()
        val receipt = checkout.findViewById<View>(R.id.receipt_recycler)
        scrollTo(receipt)
        // 43.09 with the 10 % tip (3.50) that the screen highlights from the start
        shows(checkout, "46.59")
        checkout.findViewById<EditText>(R.id.promo_valid_entry_text).setText("SAVE5")
        val submit = checkout.findViewById<View>(R.id.submit_promo_code)
        scrollTo(submit)
        TestShop.tap(submit)
        // Waits for the promo request to be answered before the receipt is read.
        TestShop.settle()
        // 10 % tip (the screen's default) 3.50, less 5.00
        scrollTo(receipt)
        shows(checkout, "41.59")
        val tip20 = checkout.findViewById<Button>(R.id.tip_20_percent)
        scrollTo(tip20)
        TestShop.tap(tip20)
        TestShop.settle()
        scrollTo(receipt)
        // With the 20 % tip of 7.00 replacing 3.50: 43.09 + 7.00 - 5.00 = 45.09.
        shows(checkout, "45.09")
    }

    @Test
    fun approvedPaymentPlacesTheOrderAndOpensItsSummary() {
        // A static switch on the backend, so payments are approved for this test.
        ShopBackend.setPaymentsApproved(true)
        val checkout = checkoutScreen()
        TestShop.tap(scrollToPlaceOrder(checkout))
        var next: Intent? = null
        // Each poll removes the next started intent, so the loop ends on the first activity that
        // checkout starts.
        TestShop.waitFor("order summary") { next = shadowOf(checkout).nextStartedActivity; next != null }
        assertEquals(OrderSummaryActivity::class.java.name, next!!.component!!.className)
        // -1 is the default when the extra is missing, which would make the lookup below fail.
        val orderId = next!!.getIntExtra(NavTools.EXTRA_ORDER_ID, -1)
        // The placed order is read from the backend directly, not from the screen.
        val order = TestShop.call("GET", "user/1/orders/$orderId").getAsJsonObject("order")
        assertEquals(orderId, order.get("order_id").asInt)
        assertTrue(order.toString(), order.toString().contains("\"item_id\":10071101"))
    }

    @Test
    fun scheduledOrderIsChargedTheTipAndWindowItShowedAndEmptiesTheCart() {
        // 11:30 pm: the store is closed, so checkout first asks for a delivery window.
        ShopBackend.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 15, 23, 30, 0, 0, ZoneId.of("America/New_York")).toInstant(), ZoneId.of("UTC")))
        ShopBackend.setPaymentsApproved(true)
        TestShop.signIn()
        addBourbon()
        val cart = openCart()
        TestShop.tap(cart.findViewById<Button>(R.id.checkout_button))
        val schedule = open(ScheduleDeliveryActivity::class.java, shadowOf(cart).nextStartedActivity)
        val times = schedule.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.delivery_times_recycler)
        // At least two windows are needed because the test picks the second one.
        TestShop.waitFor("delivery windows") { times.childCount > 1 }
        // The second window is chosen so that the check below can tell it apart from the first,
        // default one.
        TestShop.tap(times.getChildAt(1).findViewById(R.id.delivery_time_layout))
        shadowOf(schedule).clickMenuItem(R.id.action_save)
        // single() also asserts that exactly one delivery time was saved.
        val chosen = app.cart.delivery_times.single().deliver_at
        assertTrue(chosen != app.cart.cart_response!!.deliveries!![0].availableDeliveryWindows!![0].value)
        val checkout = open(CheckoutFinalizeActivity::class.java, shadowOf(schedule).nextStartedActivity)
        scrollTo(checkout.findViewById(R.id.receipt_recycler))
        // The same total as the promo test's starting point: 43.09 plus the default 10 % tip.
        shows(checkout, "46.59")
        TestShop.tap(scrollToPlaceOrder(checkout))
        var next: Intent? = null
        TestShop.waitFor("order summary") { next = shadowOf(checkout).nextStartedActivity; next != null }
        val order = TestShop.call("GET", "user/1/orders/${next!!.getIntExtra(NavTools.EXTRA_ORDER_ID, -1)}").getAsJsonObject("order")
        assertEquals("$46.59", order.get("order_total").asString)
        // The backend's store order must carry the window that was picked on the schedule screen.
        assertEquals(chosen, order.getAsJsonArray("store_orders")[0].asJsonObject.get("deliver_at").asString)
        // Placing the order empties the App cart.
        assertTrue(app.cart.cart_items.isEmpty())
    }

    @Test
    fun aCardPickedInCheckoutBecomesTheOneShown() {
        val checkout = checkoutScreen()
        // A second card, saved meanwhile from another device.
        ShopBackend.setPaymentsApproved(true)
        TestShop.call("POST", "user/1/payment_methods", """{"nonce":"fake-valid-nonce","cardholder_name":"Dana Demo",
            "last_4_digits":"1111","expiration_month":"12","expiration_year":"30","billing_zip":"10005"}""")
        val billing = checkout.findViewById<View>(R.id.checkout_review_billing_box)
        TestShop.scrollTo(billing)
        TestShop.tap(billing)
        // The intent is kept so the picker's result can be delivered back against it further down.
        val pickerIntent = shadowOf(checkout).nextStartedActivity
        val picker = open(PaymentMethodListActivity::class.java, pickerIntent)
        val cards = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.account_payment_recycler)
        // The finder returns null until the row showing 1111 is among the list's children, and
        // scrollToRow keeps scrolling until it is.
        val card = TestShop.scrollToRow(cards, "the card ending in 1111") { l ->
            (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.account_billing_title).text.contains("1111") }
        }
        TestShop.tap(card.findViewById(R.id.account_billing_card))
        // Picking the card changes the App's default card at once and closes the picker.
        assertEquals("1111", app.defaultCreditCard?.lastFourDigits)
        assertTrue(picker.isFinishing)
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are passed to checkout by hand.
        shadowOf(checkout).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shows(checkout, app.getString(R.string.billing_card_preview, "1111"))
    }

    @Test
    fun unapprovedPaymentIsDeclined() {
        val checkout = checkoutScreen()
        // The order count is read before tapping, so the test can show that a declined payment
        // adds no order.
        val orders = TestShop.call("GET", "user/1/orders").getAsJsonArray("orders").size()
        TestShop.tap(scrollToPlaceOrder(checkout))
        // Payments were not approved for this test, so the backend declines and the screen shows a
        // toast.
        TestShop.waitFor("decline") { ShadowToast.getTextOfLatestToast()?.contains("declined") == true }
        assertNull(shadowOf(checkout).nextStartedActivity)
        assertEquals(orders, TestShop.call("GET", "user/1/orders").getAsJsonArray("orders").size())
    }

    @Test
    fun signedOutCheckoutGoesToLoginFirst() {
        // No signIn here, so the tap on checkout has no session.
        addBourbon()
        val cart = openCart()
        TestShop.tap(cart.findViewById<Button>(R.id.checkout_button))
        val next = shadowOf(cart).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login screen is expected to be opened with the flag that marks it as part of
        // checkout.
        assertTrue(next.getBooleanExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, false))
    }

    @Test
    fun emptyCartDoesNotStartCheckout() {
        // Signed in but nothing added, so the priced cart is empty.
        TestShop.signIn()
        val cart = openCart()
        TestShop.tap(cart.findViewById<Button>(R.id.checkout_button))
        // An empty cart only shows the empty-cart toast and starts no screen.
        assertEquals(app.getString(R.string.cart_is_empty_message), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(cart).nextStartedActivity)
    }
}
