/*
 * Robolectric tests that drive the gifting screens as a user would, against the shop that TestShop
 * starts before each test and stops after it. Most tests sign in, put an item in app.cart, build
 * an activity, type into its fields and tap a button. They then take the Intent the activity
 * started from its shadow and build the next screen from it. Along the way they check
 * app.cart.giftingModel and the records that TestShop.call reads back. The guide tests show
 * GiftingGuideBotSheetFragment over MainActivity and search the windows of it and its child
 * sheets. The validation tests expect no started screen and an error on the form's
 * TextInputLayout.
 */
package com.zennetra.Zennetra

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBotSheetFragment
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.activities.checkout.finalize.CheckoutFinalizeActivity
import com.zennetra.Zennetra.activities.gifting.ConfirmGiftAddressActivity
import com.zennetra.Zennetra.activities.gifting.GiftNoteActivity
import com.zennetra.Zennetra.activities.gifting.GiftRecipientDetailsActivity
import com.zennetra.Zennetra.activities.gifting.MoreGiftingInfoActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GiftingTest {

    /**
     * A getter rather than a stored value, so App.getInstance() is read again on every use and
     * each test sees the application of its own run.
     */
    private val app get() = App.getInstance()

    @Before
    fun setUp() {
        // Paired with TestShop.stop in tearDown; every test below calls TestShop.signIn after this
        // start.
        TestShop.start()
    }

    @After
    fun tearDown() {
        TestShop.stop()
    }

    /**
     * Builds a new CartItem on each call, so no test shares an instance with another.
     */
    private fun bourbon() = CartItem(itemId = 10071101, variantId = 10071, catalogItemId = 1007, storeId = 101,
        name = "Old Barrel Kentucky Bourbon", quantity = 1)

    /**
     * A depth-first walk that adds v before its children and visits children in index order, all
     * into the one out list. For a root holding A (which holds A1) and then B, it gives [root, A,
     * A1, B]. Callers pick with first or last, so this order decides which of two matching views
     * is chosen.
     */
    private fun views(v: View, out: MutableList<View> = ArrayList()): List<View> {
        out.add(v)
        if (v is ViewGroup) for (k in 0 until v.childCount) views(v.getChildAt(k), out)
        return out
    }

    /**
     * Polls until the activity's shadow reports a started Intent. nextStartedActivity removes what
     * it returns, so each call consumes one started screen and a second call waits for the next
     * one. The label what names the wait.
     */
    private fun next(activity: android.app.Activity, what: String): Intent {
        var started: Intent? = null
        TestShop.waitFor(what) { started = shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun giftOrderTakesItsGiftDetailsAndIsPlaced() {
        TestShop.signIn()
        // The cart gets one bourbon before the cart screen opens, so that screen has an item to
        // price.
        app.cart.addToCart(app, bourbon(), 1, false)
        val cart = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        // The send-as-gift and checkout taps below only run once app.cart.cart_response is
        // non-null.
        TestShop.waitFor("priced cart") { app.cart.cart_response != null }
        // The returned texts are not used; the call is made for its work on the cart screen before
        // the taps.
        TestShop.shownTexts(cart)
        TestShop.tap(cart.findViewById<View>(R.id.send_as_gift_clickable_view))
        // Tapping the send-as-gift area is expected to turn app.cart.isAGift on.
        assertTrue(app.cart.isAGift)
        // The recipient as GiftRecipientDetailsActivity leaves it on the cart.
        app.cart.giftingModel.email = "ann@example.com"
        app.cart.giftingModel.phone = "2125550100"
        // With the cart marked as a gift, checkout is expected to start MoreGiftingInfoActivity
        // rather than the finalize screen.
        TestShop.tap(cart.findViewById<View>(R.id.checkout_button))
        val giftIntent = next(cart, "gift details screen")
        assertEquals(MoreGiftingInfoActivity::class.java.name, giftIntent.component?.className)

        // The screen is built from the started Intent, so it receives whatever extras the cart
        // screen put on it.
        val gift = Robolectric.buildActivity(MoreGiftingInfoActivity::class.java, giftIntent).setup().get()
        gift.findViewById<EditText>(R.id.message_input).setText("Happy birthday!")
        gift.findViewById<EditText>(R.id.sender_phone_text).setText("2125550199")
        // The continue button is found by its label text, not by an id, taking the first match in
        // the views walk order.
        TestShop.tap(views(gift.window.decorView).first { it is Button && it.text == gift.getString(R.string.gift_info_continue_gifting) })
        val finalize = next(gift, "checkout")
        assertEquals(CheckoutFinalizeActivity::class.java.name, finalize.component?.className)
        val model = app.cart.giftingModel
        assertEquals("Happy birthday!", model.giftMessage)
        // The sender name is not typed on this screen; it is expected to come from the signed-in
        // user's first and last name.
        assertEquals(app.currentUser!!.getFirstAndLastName(), model.from)
        assertEquals("2125550199", model.senderPhone)

        // Payments are approved before the finalize screen is built, so placing the order can
        // succeed.
        ShopBackend.setPaymentsApproved(true)
        val checkout = Robolectric.buildActivity(CheckoutFinalizeActivity::class.java, finalize).setup().get()
        // Waits until the review screen shows any text before trying to place the order.
        TestShop.waitFor("checkout review") { TestShop.shownTexts(checkout).isNotEmpty() }
        var placed: Intent? = null
        // Each poll does one of two things. If a dialog is showing, it taps that dialog's first
        // shown button. Otherwise it scrolls to the bottom and taps place order. The loop ends
        // once the screen starts an activity. For example, if the first tap raises a dialog, the
        // next poll answers that dialog instead of tapping place order again.
        TestShop.waitFor("order placed") {
            placed = shadowOf(checkout).nextStartedActivity
            if (placed == null) {
                val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                if (dialog != null && dialog.isShowing) views(dialog.window!!.decorView).firstOrNull { it is Button && it.isShown }?.let { TestShop.tap(it) }
                else {
                    // Place order ends the review screen, below the fields.
                    val scroller = checkout.findViewById<androidx.core.widget.NestedScrollView>(R.id.checkoutScrollView)
                    // Scrolls by the content height less the viewport height, which is the bottom.
                    // With content 3000 high in an 800 high scroller, this is scrollTo(0, 2200).
                    scroller.scrollTo(0, scroller.getChildAt(0).height - scroller.height)
                    TestShop.tap(checkout.findViewById<View>(R.id.place_order_button))
                }
            }
            placed != null
        }
        assertEquals(OrderSummaryActivity::class.java.name, placed!!.component?.className)
        // The order id comes from EXTRA_ORDER_ID, and -1 is used when the extra is absent. The
        // order is then read back from the backend under user 1.
        val order = TestShop.call("GET", "user/1/orders/${placed!!.getIntExtra(NavTools.EXTRA_ORDER_ID, -1)}").getAsJsonObject("order")
        // The gift message, sender phone and recipient email typed or set above must all reach the
        // placed order.
        assertTrue(order.get("is_gift").asBoolean)
        assertEquals("Happy birthday!", order.get("gift_message").asString)
        assertEquals("2125550199", order.get("gift_sender_phone").asString)
        assertEquals("ann@example.com", order.get("gift_recipient_email").asString)
    }

    @Test
    fun recipientNoteAndEcardAreSavedAndTheGiftAddressConfirmed() {
        // signIn returns the user whose userId builds the addresses path below.
        val user = TestShop.signIn()
        app.cart.addToCart(app, bourbon(), 1, false)
        // Marks the cart as a gift directly, without going through the cart screen.
        app.cart.setIsGift(true)
        app.giftingAddress = Address(latitude = 40.7527, longitude = -73.989, address1 = "5 W 42nd St", city = "New York",
            state = "NY", zip = "10036", countryCode = "US")
        val details = Robolectric.buildActivity(GiftRecipientDetailsActivity::class.java).setup().get()
        details.findViewById<EditText>(R.id.first_name_input).setText("Ann")
        details.findViewById<EditText>(R.id.last_name_input).setText("Lee")
        details.findViewById<EditText>(R.id.phone_input).setText("2125550100")
        details.findViewById<EditText>(R.id.email_input).setText("ann@example.com")
        // Saving is expected both to start the note screen and to add the gift address to the
        // user's saved addresses.
        TestShop.tap(details.findViewById<View>(R.id.save_button))
        val noteIntent = next(details, "gift note screen")
        assertEquals(GiftNoteActivity::class.java.name, noteIntent.component?.className)
        val saved = TestShop.call("GET", "user/${user.userId}/addresses").getAsJsonArray("addresses")
        // The saved JSON is the assert message, so a failure shows what was stored.
        assertTrue(saved.toString(), saved.toString().contains("5 W 42nd St"))

        val note = Robolectric.buildActivity(GiftNoteActivity::class.java, noteIntent).setup().get()
        val cards = note.findViewById<RecyclerView>(R.id.gift_ecard_recycler)
        // Waits until the e-card list holds exactly two cards.
        TestShop.waitFor("e-cards") { (cards.adapter?.itemCount ?: 0) == 2 }
        TestShop.shownTexts(note)
        // Taps the second card (position 1), whose title the model is expected to hold as Happy
        // Birthday.
        TestShop.tap(cards.findViewHolderForAdapterPosition(1)!!.itemView)
        note.findViewById<EditText>(R.id.message_input).setText("Enjoy, Ann!")
        TestShop.tap(note.findViewById<View>(R.id.checkout_button))
        assertEquals(CheckoutFinalizeActivity::class.java.name, next(note, "checkout").component?.className)
        val model = app.cart.giftingModel
        assertEquals("Ann", model.recipientFirstName)
        assertEquals("Enjoy, Ann!", model.giftMessage)
        assertEquals("Happy Birthday", model.ecardTitle)

        // The confirm screen gets the gift address through NavTools.EXTRA_ADDRESS.
        val confirm = Robolectric.buildActivity(ConfirmGiftAddressActivity::class.java,
            Intent(app, ConfirmGiftAddressActivity::class.java).putExtra(NavTools.EXTRA_ADDRESS, app.giftingAddress)).setup().get()
        TestShop.tap(confirm.findViewById<View>(R.id.confirm_btn))
        // Once the screen finishes, the cart must still be a gift and the delivery address must be
        // the gift address.
        TestShop.waitFor("confirmed") { confirm.isFinishing }
        assertTrue(app.cart.isAGift)
        assertEquals("5 W 42nd St", app.deliveryAddress?.address1)
    }

    @Test
    fun anUnservedGiftAddressGoesToComingSoon() {
        TestShop.signIn()
        // An address in Los Angeles is confirmed without adding anything to the cart first.
        val confirm = Robolectric.buildActivity(ConfirmGiftAddressActivity::class.java,
            Intent(app, ConfirmGiftAddressActivity::class.java).putExtra(NavTools.EXTRA_ADDRESS,
                Address(latitude = 34.05, longitude = -118.25, address1 = "1 Main St", city = "Los Angeles", state = "CA",
                    zip = "90012", countryCode = "US"))).setup().get()
        TestShop.tap(confirm.findViewById<View>(R.id.confirm_btn))
        assertEquals(AddressComingSoonActivity::class.java.name, next(confirm, "coming soon").component?.className)
        // After going to the coming-soon screen, the cart must not be a gift.
        assertTrue(!app.cart.isAGift)
    }

    @Test
    fun giftDetailsWithoutASenderPhoneStayOnTheForm() {
        TestShop.signIn()
        app.cart.addToCart(app, bourbon(), 1, false)
        // CartActivity is built only so the cart gets priced; its instance is not kept.
        Robolectric.buildActivity(CartActivity::class.java).setup()
        TestShop.waitFor("priced cart") { app.cart.cart_response != null }
        // The gift flag is set after pricing and before the gift details screen is built.
        app.cart.setIsGift(true)
        val gift = Robolectric.buildActivity(MoreGiftingInfoActivity::class.java).setup().get()
        gift.findViewById<EditText>(R.id.message_input).setText("Happy birthday!")
        TestShop.tap(views(gift.window.decorView).first { it is Button && it.text == gift.getString(R.string.gift_info_continue_gifting) })
        // Runs the main looper's posted work, so anything the tap queued has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Without a sender phone, no screen is started and the phone field shows the phone error.
        // The typed message also stays out of the model, so a failed check writes nothing to
        // giftingModel.
        assertNull(shadowOf(gift).nextStartedActivity)
        assertEquals(gift.getString(R.string.phone_error_message),
            gift.findViewById<TextInputLayout>(R.id.sender_phone_form).error)
        assertNull(app.cart.giftingModel.giftMessage)
    }

    @Test
    fun aRecipientWithAShortPhoneIsNotSaved() {
        val user = TestShop.signIn()
        app.giftingAddress = Address(latitude = 40.7527, longitude = -73.989, address1 = "5 W 42nd St", city = "New York",
            state = "NY", zip = "10036", countryCode = "US")
        val details = Robolectric.buildActivity(GiftRecipientDetailsActivity::class.java).setup().get()
        details.findViewById<EditText>(R.id.first_name_input).setText("Ann")
        details.findViewById<EditText>(R.id.last_name_input).setText("Lee")
        // Six digits, where the other tests use ten; the expected error is the phone-length one.
        details.findViewById<EditText>(R.id.phone_input).setText("212555")
        TestShop.tap(details.findViewById<View>(R.id.save_button))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(details).nextStartedActivity)
        assertEquals(details.getString(R.string.field_error_phone_length),
            details.findViewById<TextInputLayout>(R.id.phone_layout).error)
        // The failed save must leave the gift address out of the user's saved addresses.
        val saved = TestShop.call("GET", "user/${user.userId}/addresses").getAsJsonArray("addresses")
        assertTrue(saved.toString(), !saved.toString().contains("5 W 42nd St"))
    }

    /**
     * Shows the guide sheet with an optional query on MainActivity's fragment manager. It then
     * idles the main looper, so the sheet's dialog exists before callers search it.
     */
    private fun guide(main: MainActivity, query: String? = null): GiftingGuideBotSheetFragment {
        val sheet = GiftingGuideBotSheetFragment(query)
        sheet.show(main.supportFragmentManager, "gifting_guide")
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    /**
     * Lists each fragment followed by its child fragments' tree, recursively, so nested sheets
     * come after the sheet that holds them.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The views of every window the guide has open (its sheet and any sheet it opened). */
    private fun shownIn(sheet: Fragment): List<View> =
        (listOf(sheet) + fragments(sheet.childFragmentManager)).filterIsInstance<androidx.fragment.app.DialogFragment>()
            .mapNotNull { it.dialog?.window?.decorView }.flatMap { views(it) }

    /**
     * Taps a step's view by id in whichever guide window holds it, then idles so the next step's
     * view is posted.
     */
    private fun click(sheet: Fragment, id: Int) {
        // Waits until the step's view is laid out on the sheet, as a finger waits for it to show.
        TestShop.waitFor("view $id") { shownIn(sheet).any { it.id == id && it.isShown && it.isEnabled && it.getGlobalVisibleRect(android.graphics.Rect()) } }
        // Takes the last shown match. Child sheets come after the outer sheet in shownIn, so a
        // view in an opened sheet wins over one with the same id beneath it.
        TestShop.tap(shownIn(sheet).last { it.id == id && it.isShown })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun guideWalksToItemsFromTheShopAndBuildsTheShareLink() {
        TestShop.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val sheet = guide(main)
        // Each choice is followed by next, in order: address, category (wine), style (red),
        // occasion (birthday), and then budget.
        click(sheet, R.id.explore_button)
        click(sheet, R.id.next_button) // address
        click(sheet, R.id.wine_category_btn)
        click(sheet, R.id.next_button) // category
        click(sheet, R.id.red_btn)
        click(sheet, R.id.next_button) // style
        click(sheet, R.id.occasion_birthday_btn)
        click(sheet, R.id.next_button) // occasion
        // The budget step is passed with no choice tapped.
        click(sheet, R.id.next_button) // budget
        // A lambda, so the item list is searched again on each call; it may only exist after the
        // steps above.
        val list = { shownIn(sheet).filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.giftee_guide_item_rv } }
        TestShop.waitFor("guide items") { (list()?.adapter?.itemCount ?: 0) > 0 }
        TestShop.settle()
        // Only texts with a visible rect count, so names laid out off screen are left out.
        val names = shownIn(sheet).filterIsInstance<TextView>().filter { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }.map { it.text.toString() }
        assertTrue(names.toString(), names.contains("Vista Ridge Cabernet Sauvignon"))
        // Picks the first item before sharing.
        TestShop.tap(list()!!.findViewHolderForAdapterPosition(0)!!.itemView)
        shadowOf(Looper.getMainLooper()).idle()
        click(sheet, R.id.giftee_guide_share_btn)
        // The share goes through a chooser whose EXTRA_INTENT holds the share Intent; the link is
        // that Intent's EXTRA_TEXT.
        val chooser = shadowOf(main).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link must contain both substrings: the select-gift path with its fn parameter, and
        // the ci_ids parameter.
        assertTrue(shared, shared.contains("gifts/select_gift/?fn=") && shared.contains("ci_ids%5B%5D="))
    }

    @Test
    fun gifteeLinkOpensItsItems() {
        TestShop.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // The query lists two ci_ids values, and the wait below expects exactly two items.
        val sheet = guide(main, "fn=QW5u&ci_ids[]=1003&ci_ids[]=1007")
        val list = { shownIn(sheet).filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.recycler_view } }
        TestShop.waitFor("giftee items") { (list()?.adapter?.itemCount ?: 0) == 2 }
        // The name from the query is expected to appear in one of the sheet's texts.
        assertTrue(shownIn(sheet).any { it is TextView && it.text.contains("Ann") })
    }
}
