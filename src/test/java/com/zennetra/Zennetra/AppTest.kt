/*
 * Exercises the App singleton under Robolectric: its event bus, sticky search facets, the
 * persisted cart, store selection and login state. setUp takes the application Robolectric built
 * and each test drives it through its public methods. Tests then check both the in-memory state
 * and what StorageTools holds. Every bus accessor is expected to return one shared bus, so a test
 * that registers a subscriber unregisters it in a finally block. The restart test builds a second
 * App by hand, which must be given a base context before onCreate is called.
 */
package com.zennetra.Zennetra

import android.content.Context
import com.squareup.otto.Subscribe
import com.zennetra.Zennetra.events.UserLocationChangeEvent
import com.zennetra.Zennetra.injection.BusModule
import com.zennetra.Zennetra.injection.DaggerBusComponent
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CreditCard
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.StorageTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Assigned in setUp before every test.
     */
    private lateinit var app: App

    @Before
    fun setUp() {
        // The cast only succeeds if the manifest names App as the application class; otherwise
        // setUp throws ClassCastException.
        app = RuntimeEnvironment.getApplication() as App
    }

    /**
     * Only id and name are set; every other Store field keeps its default.
     */
    private fun store(id: Int, name: String) = Store(id = id, name = name)

    /**
     * The name is derived from the id, e.g. item(1, 101, 2) is "item 1", two units from store 101.
     */
    private fun item(itemId: Int, storeId: Int, quantity: Int) =
        CartItem(itemId = itemId, storeId = storeId, name = "item $itemId", quantity = quantity)

    // ------------------------------------------------------------ start-up and the bus

    class LocationSubscriber {
        // Events are kept in arrival order so the test can check both how many arrived and which
        // instance each one was.
        val received = ArrayList<UserLocationChangeEvent>()

        // Otto routes events to this method by the @Subscribe annotation and the single parameter
        // type.
        @Subscribe
        fun onLocation(event: UserLocationChangeEvent) {
            received.add(event)
        }
    }

    @Test
    fun manifestAppStartsAndEveryWayToTheBusIsOneBus() {
        assertSame(app, App.get())
        assertSame(app, App.INSTANCE)
        val bus = app.eventBus
        // create() builds a new component on each call, so this only holds if the bus it provides
        // is one shared instance.
        assertSame(bus, DaggerBusComponent.create().provideBus())
        assertSame(bus, BusModule.INSTANCE.provideBus())
        // The cast fails unless the component App generates implements
        // ZennetraApiClient.BusComponent.
        assertSame(bus, (app.generatedComponent() as ZennetraApiClient.BusComponent).bus)

        // A subscriber on the bus a screen gets from DaggerBusComponent hears what App posts.
        val subscriber = LocationSubscriber()
        // The subscriber is registered on a bus from a freshly created component; it only hears
        // App's post if that is the same bus.
        DaggerBusComponent.create().provideBus().register(subscriber)
        try {
            val address = Address(addressId = 5, state = "IL")
            // The test expects this call both to store the address as the delivery address and to
            // post exactly one location event that carries it.
            app.setOverrideAddressAndPost(address, true)
            assertEquals(1, subscriber.received.size)
            assertSame(address, subscriber.received[0].address)
            assertSame(address, app.deliveryAddress)
        } finally {
            // Unregistering through app.eventBus only works because the asserts above showed it is
            // the same bus.
            bus.unregister(subscriber)
        }
    }

    @Test
    fun anEventNobodyHearsIsReportedOnceAsMissed() {
        // The test expects false before anything is posted, true after an event that no subscriber
        // receives, and false again on the next read.
        assertFalse(app.getMissedCalls(this))
        app.eventBus.post(UserLocationChangeEvent(null))
        assertTrue(app.getMissedCalls(this))
        assertFalse(app.getMissedCalls(this))
    }

    // ------------------------------------------------------------ sticky facets

    @Test
    fun facetOptionsAreAddedOnceAndSelectionFollowsTheLastCall() {
        // The sid option 101 is added selected, 102 is added selected, and 101 is then set again
        // unselected, which must update it rather than add it twice.
        app.setFacetOption("sid", "101", "Store 101", true)
        app.setFacetOption("sid", "102", "Store 102", true)
        app.setFacetOption("sid", "101", "Store 101", false)
        app.setFacetOption("brand", "7", "Brand 7", true)

        // Two facets, sid and brand: the count is of facet keys, not of options.
        assertEquals(2, app.stickyFacets.size)
        // With false every option of the key is returned in the order it was added; with true only
        // the selected ones are returned.
        assertEquals(listOf("101", "102"), app.getStickyFacetsByKey("sid", false).map { it.value })
        assertEquals(listOf("102"), app.getStickyFacetsByKey("sid", true).map { it.value })
        // An unknown key gives an empty list, not null.
        assertTrue(app.getStickyFacetsByKey("none", false).isEmpty())
    }

    @Test
    fun deselectClearsOneOptionAndRemoveByKeyClearsOnlyThatFacet() {
        app.setFacetOption("sid", "101", "Store 101", true)
        app.setFacetOption("sid", "102", "Store 102", true)
        app.setFacetOption("brand", "7", "Brand 7", true)

        app.deselectFacetOption("sid", "101")
        assertEquals(listOf("102"), app.getStickyFacetsByKey("sid", true).map { it.value })

        // The test expects removeFacetByKey to unselect every sid option while keeping both
        // options listed (size 2 below) and to leave brand untouched.
        app.removeFacetByKey("sid")
        assertTrue(app.getStickyFacetsByKey("sid", true).isEmpty())
        assertEquals(2, app.getStickyFacetsByKey("sid", false).size)
        assertEquals(listOf("7"), app.getStickyFacetsByKey("brand", true).map { it.value })
    }

    @Test
    fun selectedStoresAreTheKnownStoresOfTheSelectedSidOptions() {
        // Only 101 and 102 are known stores. Option 999 is selected but matches no store, and 101
        // is known but unselected, so only 102 is expected.
        app.setStores(listOf(store(101, "Midtown"), store(102, "SoHo")))
        app.setFacetOption("sid", "102", "SoHo", true)
        app.setFacetOption("sid", "999", "Gone", true)
        app.setFacetOption("sid", "101", "Midtown", false)

        assertEquals(listOf(102), app.selectedStores.map { it.storeId })
    }

    // ------------------------------------------------------------ cart

    @Test
    fun cartAddsMergeSubtractAndEveryChangeIsPersisted() {
        // addToCart and subtractFromCart take a Context; the application serves as one.
        val context: Context = app
        val cart = app.cart
        // Item 1 is added twice, 2 then 3 units, which merges into one line of 5. Item 2 adds 1,
        // so the cart totals 6 units across two lines.
        cart.addToCart(context, item(1, 101, 2), 2, false)
        cart.addToCart(context, item(1, 101, 3), 3, false)
        cart.addToCart(context, item(2, 101, 1), 1, false)

        assertEquals(listOf(1, 2), cart.cart_items.map { it.itemId })
        assertEquals(6, cart.numberOfCartItems)
        // Each change is written straight through to StorageTools, one stored line per cart line
        // in cart order.
        assertEquals(listOf(5, 1), StorageTools.getCart().map { it.quantity })

        // Subtracting 4 from the line of 5 leaves 1.
        cart.subtractFromCart(context, item(1, 101, 0), 4, false)
        assertEquals(listOf(1, 1), StorageTools.getCart().map { it.quantity })
        cart.subtractFromCart(context, item(1, 101, 0), 1, false)
        // Subtracting 5 from a line of 1 removes the line instead of going negative. With both
        // lines gone, the cart is empty in memory and nothing is stored.
        cart.subtractFromCart(context, item(2, 101, 0), 5, false)
        assertFalse(cart.hasItemsInCart())
        assertFalse(StorageTools.hasCart())
    }

    @Test
    fun outsideNewYorkTheCartsStoresAreSelectedAsTheSidFacet() {
        val context: Context = app
        app.setStores(listOf(store(201, "Chicago")))
        // setOverrideAddress sets the address without the post that setOverrideAddressAndPost
        // does.
        app.setOverrideAddress(Address(state = "IL"))
        app.cart.addToCart(context, item(1, 201, 1), 1, false)
        // The cart's only store, 201, becomes the selected sid option.
        assertEquals(listOf("201"), app.getStickyFacetsByKey("sid", true).map { it.value })

        app.cart.subtractFromCart(context, item(1, 201, 0), 1, false)
        // Removing the last item of store 201 unselects that option again.
        assertTrue(app.getStickyFacetsByKey("sid", true).isEmpty())

        // New York is excluded: its carts leave the store filter alone.
        app.setStores(listOf(store(101, "Midtown")))
        app.setOverrideAddress(Address(state = "NY"))
        app.cart.addToCart(context, item(2, 101, 1), 1, false)
        assertTrue(app.getStickyFacetsByKey("sid", true).isEmpty())
    }

    @Test
    fun aRestartedAppStartsWithTheSavedCart() {
        // The cart is stored before the new App exists so that its onCreate has something to load.
        StorageTools.putCart(listOf(item(3, 101, 4)))
        // An App built with its constructor has no base context. attachBaseContext is protected,
        // so it is called by reflection to give the instance the running app's context before
        // onCreate.
        val restarted = App()
        ReflectionHelpers.callInstanceMethod<Any>(restarted, "attachBaseContext",
            ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext))
        restarted.onCreate()
        try {
            assertEquals(listOf(3), restarted.cart.cart_items.map { it.itemId })
            assertEquals(4, restarted.cart.numberOfCartItems)
        } finally {
            // The test expects the restarted App to be on the shared bus after onCreate and
            // unregisters it so it is not still subscribed once the test ends.
            restarted.eventBus.unregister(restarted)
        }
    }

    // ------------------------------------------------------------ stores

    @Test
    fun storesAreFoundByEitherIdAndTheSelectionFallsBackToTheFirst() {
        // Midtown is built with id and SoHo with store_id; the lookups below expect either field
        // to work.
        val midtown = store(101, "Midtown")
        val soho = Store(store_id = 102, name = "SoHo")
        app.setStores(listOf(midtown, soho))

        assertSame(soho, app.findStoreById(102))
        // An id that no known store has gives null.
        assertNull(app.findStoreById(201))
        assertSame(midtown, app.getStoreIfAppActive(101))
        // With nothing selected, selectedStore falls back to the first store in the list.
        assertSame(midtown, app.selectedStore)

        app.selectStore(soho)
        assertSame(soho, app.selectedStore)
        // Updating with a list that still contains SoHo keeps SoHo selected.
        app.updateStores(listOf(midtown, soho), true)
        assertSame(soho, app.selectedStore)
        // A selected store that no longer serves the address is dropped.
        app.setStores(listOf(midtown))
        assertSame(midtown, app.selectedStore)
        // With no stores there is nothing to fall back to, so the selection is null.
        app.setStores(emptyList())
        assertNull(app.selectedStore)
    }

    // ------------------------------------------------------------ login

    @Test
    fun loggedInNeedsBothTheUserAndTheStoredToken() {
        // A user whose default delivery address and default card are both set, with that address
        // also in the saved list.
        val home = Address(addressId = 1, state = "NY")
        val card = CreditCard(savedCreditCardId = 9, isDefault = true)
        val user = User(userId = 1, defaultDeliveryAddress = home, defaultSavedCreditCard = card,
            allSavedAddresses = arrayListOf(home))

        // A user without a stored token does not count as logged in.
        app.setUserAndSync(user)
        assertFalse(app.isLoggedIn)
        StorageTools.putToken("abc")
        assertTrue(app.isLoggedIn)
        // Once logged in, userId, savedAddresses, defaultCreditCard and deliveryAddress are all
        // read from the synced user.
        assertEquals(1, app.userId)
        assertEquals(listOf(home), app.savedAddresses)
        assertSame(card, app.defaultCreditCard)
        assertSame(home, app.deliveryAddress)

        // clearUserData forgets the user but leaves the token; logout also drops the token.
        app.clearUserData()
        assertFalse(app.isLoggedIn)
        assertEquals("abc", StorageTools.getToken())
        // The user is set again so that logout has a session to end.
        app.setUserAndSync(user)
        app.logout()
        assertFalse(app.isLoggedIn)
        assertNull(StorageTools.getToken())
        assertNull(app.currentUser)
    }

    @Test
    fun logoutEmptiesTheSessionsCartFacetsAndAddresses() {
        StorageTools.putToken("abc")
        app.setUserAndSync(User(userId = 1, allSavedAddresses = arrayListOf(Address(addressId = 1))))
        app.setOverrideAddress(Address(addressId = 2, state = "IL"))
        // Setup puts session state in every place logout is expected to clear: the token, the
        // user, an override address, one cart line and one selected facet.
        app.cart.addToCart(app, item(1, 101, 1), 1, false)
        app.setFacetOption("brand", "7", "Brand 7", true)

        app.logout()

        assertFalse(app.cart.hasItemsInCart())
        assertFalse(StorageTools.hasCart())
        assertTrue(app.stickyFacets.isEmpty())
        assertTrue(app.savedAddresses.isEmpty())
        // The delivery address is null afterwards even though an override address was set before
        // logout.
        assertNull(app.deliveryAddress)
    }
}
