package com.zennetra.Zennetra

import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.model.CartItem
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductCartTest {

    private lateinit var app: App
    private var cart: org.robolectric.android.controller.ActivityController<CartActivity>? = null

    @Before
    fun setUp() {
        TestShop.start()
        app = RuntimeEnvironment.getApplication() as App
    }

    @After
    fun tearDown() {
        // The bus is one for the whole run: a cart left open would take later tests' cart events.
        cart?.pause()?.stop()?.destroy()
        TestShop.stop()
    }

    @Test
    fun cartScreenShowsTheBackendsPricedCart() {
        app.cart.addToCart(app, CartItem(itemId = 10071101, variantId = 10071, catalogItemId = 1007, storeId = 101,
            name = "Old Barrel Kentucky Bourbon", quantity = 2), 2, false)
        cart = Robolectric.buildActivity(CartActivity::class.java).setup()
        val activity = cart!!.get()
        TestShop.waitFor("priced cart") { app.cart.cart_response != null }
        val shown = TestShop.shownTexts(activity)
        assertTrue(shown.toString(), shown.any { it.contains("69.98") })
        assertTrue(shown.toString(), shown.any { it.contains("4.99") })  // store 101's delivery fee
        // The add-ons carousel below the store shows its items.
        TestShop.waitFor("add-ons in the cart") { TestShop.shownTexts(activity).contains("Fizz & Co Tonic Water") }
    }
}
