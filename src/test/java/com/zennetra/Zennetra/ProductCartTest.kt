package com.zennetra.Zennetra

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.substitution.SubstitutionNotificationActivity
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.util.StorageTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ProductCartTest {

    private val app get() = App.getInstance()

    /** The bus is one for the whole run: a screen left open would take later tests' events. */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        TestShop.start()
    }

    @After
    fun tearDown() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        TestShop.stop()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    /** The next screen the app starts, checked to be [type]. */
    private fun next(type: Class<out Activity>): Intent {
        var intent: Intent? = null
        TestShop.waitFor("${type.simpleName} to start") { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(type.name, intent!!.component?.className)
        return intent!!
    }

    /** The signed-in user's main screen, as the start chain opens it. */
    private fun mainScreen(): MainActivity = open(MainActivity::class.java, TestShop.bootOpened)

    /** The toolbar's cart, opened from [main]. */
    private fun openCart(main: MainActivity): CartActivity {
        TestShop.tap(main.findViewById<View>(R.id.action_cart))
        return open(CartActivity::class.java, next(CartActivity::class.java))
    }

    @Test
    fun cartScreenShowsTheBackendsPricedCart() {
        TestShop.signIn()
        val main = mainScreen()
        // The bourbon from its card on the home feed, added from Downtown Wine & Spirits' row.
        TestShop.addToCartFromHome(main, "Old Barrel Kentucky Bourbon", "Downtown Wine & Spirits")
        val activity = openCart(main)
        TestShop.waitFor("priced cart") { app.cart.cart_response != null }
        val shown = TestShop.shownTexts(activity)
        assertTrue(shown.toString(), shown.any { it.contains("34.99") })
        assertTrue(shown.toString(), shown.any { it.contains("4.99") })  // store 101's delivery fee
        // The add-ons carousel below the store shows its items.
        TestShop.waitFor("add-ons in the cart") { TestShop.shownTexts(activity).contains("Fizz & Co Tonic Water") }
    }

    @Test
    fun anItemSoldOutSinceTheLastVisitIsSubstitutedAfterTheNotice() {
        // The cart kept from an earlier visit: the champagne at Downtown Wine & Spirits, which has since sold out
        // (the stand-in answers the cart with 300 and Midtown Liquors' bottle in its place).
        StorageTools.putCart(listOf(CartItem(itemId = 10061101, variantId = 10061, catalogItemId = 1006, storeId = 101,
            name = "Maison Clair Brut Champagne", quantity = 1)))
        TestShop.signIn()
        openCart(mainScreen())
        val notice = open(SubstitutionNotificationActivity::class.java, next(SubstitutionNotificationActivity::class.java))
        assertTrue(TestShop.shownTexts(notice).containsAll(listOf("Maison Clair Brut Champagne", "Now coming from Midtown Liquors")))
        TestShop.tap(notice.findViewById<View>(R.id.substitution_action_button))
        // Back to the cart, with the substitute in it and the notice's substitutions cleared.
        val cart = open(CartActivity::class.java, next(CartActivity::class.java))
        assertEquals(listOf(10061103), app.cart.cart_items.map { it.itemId })
        assertTrue(app.cart.substitution.isEmpty())
        TestShop.waitFor("the substitute priced in the cart") { TestShop.shownTexts(cart).any { it.contains("52.99") } }
    }
}
