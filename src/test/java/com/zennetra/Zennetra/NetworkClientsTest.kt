/*
 * Drives the app's three network clients against the ShopBackend that TestShop starts for each
 * test, under Robolectric. Calls on ZennetraService answer on the app's event bus, which Recorder
 * watches from setUp until tearDown. ZennetraAPI calls answer through a RequestCallback wrapped by
 * call. Repository calls run under runBlocking on objects pulled from the generated component by
 * reflection. The bus and callback paths both end in await, which idles the main looper and polls
 * until a value appears or five seconds pass. Bus events are found by position: each helper notes
 * the recorder's size before starting a call, so events from earlier calls in the same test are
 * skipped.
 */
package com.zennetra.Zennetra

import android.os.Looper
import com.squareup.otto.Subscribe
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.events.CartResponseEvent
import com.zennetra.Zennetra.events.StoreListResponse
import com.zennetra.Zennetra.events.UserAuthEvent
import com.zennetra.Zennetra.model.Cart
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.repository.AvailabilityRepository
import com.zennetra.Zennetra.repository.CartRepository
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.backend.ShopBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's network clients against the backend stand-in: ZennetraService (Volley, answers on the
 * bus), ZennetraAPI (Volley and Apollo, answers through RequestCallback) and the Retrofit service
 * behind the repositories, each taken from the running App and its component.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkClientsTest {

    /** Collects what ZennetraService posts on the app's bus. */
    class Recorder {
        /**
         * A copy-on-write list, so a probe on the test thread can iterate it while a handler
         * appends, without a ConcurrentModificationException.
         */
        val events = CopyOnWriteArrayList<Any>()
        @Subscribe fun onAuth(e: UserAuthEvent) { events.add(e) }
        @Subscribe fun onStores(e: StoreListResponse) { events.add(e) }
        @Subscribe fun onCart(e: CartResponseEvent) { events.add(e) }
    }

    private lateinit var backend: ShopBackend
    private val recorder = Recorder()

    /**
     * Getters rather than stored values, so every access reads the App and clients current at that
     * moment instead of ones captured when the test object was built.
     */
    private val app get() = App.get()
    private val service: ZennetraService get() = app.apiClient
    private val api: ZennetraAPI get() = app.api

    @Before
    fun setUp() {
        // The backend is started before the recorder is registered, and before any test body uses
        // a client, so every event a test triggers is captured.
        backend = TestShop.start()
        app.eventBus.register(recorder)
    }

    @After
    fun tearDown() {
        // The recorder is unregistered before the backend stops, so the shared bus does not keep
        // delivering to this test's recorder in the next test.
        app.eventBus.unregister(recorder)
        TestShop.stop()
    }

    // ------------------------------------------------------------------ helpers

    private fun <T> await(what: String, probe: () -> T?): T {
        // The deadline is five seconds of wall time. Each pass idles the main looper so posted
        // callbacks and bus deliveries run, then checks the probe, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The first non-null probe result is returned, so a null can never count as an answer;
            // it only keeps the loop going.
            probe()?.let { return it }
            Thread.sleep(20)
        }
        // Assert.fail is a Java void method, so Kotlin needs the throw below to end a function
        // that must return T; it is not reached, because fail throws first.
        fail("timed out waiting for $what")
        throw IllegalStateException()
    }

    /** The next bus event of the type posted after `from` events were recorded. */
    private inline fun <reified E> nextEvent(from: Int): E =
        await(E::class.java.simpleName) { recorder.events.drop(from).filterIsInstance<E>().firstOrNull() }

    private fun login(email: String, password: String): UserAuthEvent {
        // The count is taken before the call so only this login's event matches. For example,
        // after two earlier logins the list holds 2 events, from is 2, and drop(2) starts at the
        // third.
        val from = recorder.events.size
        service.login(email, password)
        return nextEvent(from)
    }

    /** Runs one ZennetraAPI call and waits for its success value or its ZennetraError. */
    private fun <T> call(start: (ZennetraAPI.RequestCallback<T>) -> Unit): Pair<T?, ZennetraAPI.ZennetraError?> {
        // Each callback records one pair, (value, null) on success or (null, error) on failure, so
        // the caller tells the outcome by which side is non-null.
        val result = CopyOnWriteArrayList<Pair<T?, ZennetraAPI.ZennetraError?>>()
        start(ZennetraAPI.RequestCallback({ result.add(Pair(it, null)) }, { result.add(Pair(null, it)) }))
        // Only the first recorded answer is returned; any later answer is ignored.
        return await("ZennetraAPI callback") { result.firstOrNull() }
    }

    /** A binding of the app's component (DaggerAppComponent keeps them private). */
    private inline fun <reified T> fromComponent(getter: String): T {
        // getDeclaredMethod sees only methods declared on the component's own class, so the getter
        // name must match exactly. Because T is reified, the cast is checked at once and fails
        // here if the type is wrong.
        val component = app.generatedComponent()
        return component.javaClass.getDeclaredMethod(getter).apply { isAccessible = true }.invoke(component) as T
    }

    // ------------------------------------------------------------------ sign-in and the auth header

    @Test
    fun loginStoresTheTokenAndMapsEachRefusalToItsFlag() {
        // The three logins run in order: wrong password, unknown account, then the valid one. Both
        // refusals therefore happen before any successful sign-in in this test.
        val wrongPassword = login("demo@shop.example", "wrong-pass")
        assertFalse(wrongPassword.isSuccessful)
        assertTrue("401 marks registered", wrongPassword.registered)
        assertEquals("Incorrect password", wrongPassword.errorMessage)

        val unknown = login("nobody@shop.example", "secret123")
        assertFalse(unknown.isSuccessful)
        assertTrue("404 marks loading", unknown.loading)
        // isLoggedIn is still false after two refusals, so a failed login leaves no signed-in
        // state behind.
        assertFalse(app.isLoggedIn)

        val ok = login("demo@shop.example", "secret123")
        assertTrue(ok.isSuccessful)
        assertEquals(1, ok.user!!.userId)
        // This login stores the token in StorageTools, and the next test reads it back from there
        // for its requests.
        assertNotNull(StorageTools.getToken())
        assertEquals(1, app.userId)
    }

    @Test
    fun everyClientSendsTheStoredTokenAndAWrongTokenIsRefused() {
        // Logging in first stores a valid token, which all three clients below are expected to
        // send.
        login("demo@shop.example", "secret123")
        val users: UserRepository = fromComponent("getUserRepository")

        // The stored token opens the account to all three clients.
        val from = recorder.events.size
        service.loginWithToken()
        assertTrue(nextEvent<UserAuthEvent>(from).isSuccessful)
        assertTrue(call<ZennetraAPI.Wrappers.TempToken> { api.userTempToken(1, it) }.first!!.tempToken.isNotEmpty())
        val user = runBlocking { users.getUser() }
        // The cast to Either.Right throws ClassCastException if the repository returned Left, so a
        // failure shows as that exception rather than an assertion message.
        assertEquals(1, (user as Either.Right).value.userId)

        // The stored token is overwritten rather than cleared. The refusals below then show that
        // each client reads the token at call time and does not reuse the earlier one.
        StorageTools.putToken("not-a-real-token")

        val refusedFrom = recorder.events.size
        service.loginWithToken()
        val refused = nextEvent<UserAuthEvent>(refusedFrom)
        assertFalse(refused.isSuccessful)
        assertTrue("a refused token marks newUser", refused.newUser)
        // The Volley path reports the refusal as ZennetraError.statusCode, while the Retrofit path
        // below surfaces it as an HttpException wrapped in Either.Left.
        assertEquals(401, call<ZennetraAPI.Wrappers.TempToken> { api.userTempToken(1, it) }.second!!.statusCode)
        val denied = runBlocking { users.getUser() }
        assertEquals(401, ((denied as Either.Left).error as HttpException).code())
    }

    @Test
    fun zennetraApiFailureCarriesTheHttpStatus() {
        // The catalog holds no item with this id. The failure carries both the status and a
        // message that is the id as text.
        val (item, error) = call<CatalogItem> { api.catalogItem(999999, it) }
        assertEquals(null, item)
        assertEquals(404, error!!.statusCode)
        assertEquals("999999", error.message)
    }

    // ------------------------------------------------------------------ store resolution

    @Test
    fun resolveStoreFindsTheStoresDeliveringToAPoint() {
        // A local helper with the same snapshot, request and wait steps as login; every call here
        // passes false as the third argument.
        fun resolve(lat: Double, lng: Double): StoreListResponse {
            val from = recorder.events.size
            service.resolveStore(lat, lng, false)
            return nextEvent(from)
        }
        val newYork = resolve(40.7081, -74.011)
        assertTrue(newYork.isSuccessful)
        assertEquals(setOf(101, 102, 103), newYork.stores.map { it.storeId }.toSet())
        // The service also saves the resolved stores on App. Both lists are compared as sets,
        // because their order is not asserted.
        assertEquals(setOf(101, 102, 103), app.stores.map { it.storeId }.toSet())

        assertEquals(listOf(201), resolve(41.8789, -87.6359).stores.map { it.storeId })

        // A point no store delivers to still posts an event, unsuccessful and with an empty list,
        // so nextEvent returns rather than timing out.
        val nowhere = resolve(0.0, 0.0)
        assertFalse(nowhere.isSuccessful)
        assertTrue(nowhere.stores.isEmpty())
    }

    @Test
    fun availabilityRepositoryResolvesStoresThroughRetrofit() {
        val availability: AvailabilityRepository = fromComponent("getAvailabilityRepository")
        // The same point that resolved to store 201 through the Volley service above must give the
        // same single store through the Retrofit repository.
        val chicago = runBlocking { availability.getStoresForLocation(41.8789, -87.6359) }
        assertEquals(listOf(201), (chicago as Either.Right).value.stores!!.map { it.storeId })
        // Where the Volley path posts an unsuccessful event for this point, the repository returns
        // Either.Left instead.
        assertTrue(runBlocking { availability.getStoresForLocation(0.0, 0.0) } is Either.Left)
    }

    // ------------------------------------------------------------------ paging

    @Test
    fun facetedCatalogPagesThroughTheCatalog() {
        fun page(n: Int) = call<CatalogResponse> { api.facetedCatalog(null, page = n, pageSize = 5, callback = it) }.first!!
        val first = page(1)
        val second = page(2)
        val last = page(3)
        // Pages start at 1. With 12 hits and a page size of 5, lastPage is 3 (12 / 5 rounded up),
        // and page 3 holds 12 − 2 × 5 = 2 items.
        assertEquals(12, first.hits)
        assertEquals(3, first.lastPage)
        assertEquals(5, first.catalogItems!!.size)
        assertEquals(5, second.catalogItems!!.size)
        assertEquals(2, last.catalogItems!!.size)
        val ids = (first.catalogItems!! + second.catalogItems!! + last.catalogItems!!).map { it.catalogItemId }
        // Twelve distinct ids across the three pages show that the pages neither overlap nor
        // repeat items.
        assertEquals(12, ids.toSet().size)
    }

    @Test
    fun productReviewsComeInPagesThroughApollo() {
        // Reviews for catalog item 1001 come in pages of 2, and the fourth argument is passed as
        // null.
        fun page(n: Int) = call<com.zennetra.Zennetra.model.ProductReviews> { api.getProductReviews(1001, n, 2, null, it) }.first!!
        val first = page(1)
        val second = page(2)
        // The total rating count of 3 across pages of 2 means page 1 holds 2 reviews and page 2
        // the remaining 1.
        assertEquals(3, first.rating.count)
        assertEquals(2, first.reviews.size)
        assertEquals(1, second.reviews.size)
        // Titles are the distinctness check, so this relies on the three reviews having different
        // titles.
        assertFalse(first.reviews.map { it.title }.contains(second.reviews[0].title))
    }

    @Test
    fun brandPageLoadsTheContentThenItsProducts() {
        // brandPage takes three callbacks: the one from call for the brand content, one for the
        // featured product and one for the brand's catalog. The extra two write into these lists
        // and are awaited separately, since they may arrive after the content.
        val products = CopyOnWriteArrayList<Any>()
        val catalogs = CopyOnWriteArrayList<CatalogResponse>()
        val (content, error) = call<com.zennetra.Zennetra.model.BrandContent> {
            api.brandPage(6, it,
                ZennetraAPI.RequestCallback({ item -> products.add(item!!) }, { e -> products.add(e!!) }),
                ZennetraAPI.RequestCallback({ page -> catalogs.add(page!!) }, { e -> fail("brand catalog: ${e?.message}") }))
        }
        assertEquals(null, error)
        assertEquals("Old Barrel Distillery", content!!.title)
        // The product list accepts success and error values alike, so an error arriving first
        // fails at this CatalogItem cast.
        assertEquals(1007, (await("featured product") { products.firstOrNull() } as CatalogItem).catalogItemId)
        val brandItems = await("brand catalog") { catalogs.firstOrNull() }.catalogItems!!
        assertTrue(brandItems.isNotEmpty())
        // Every item must carry brand 6; an item with a null brand also fails, because null is not
        // equal to 6.
        assertTrue(brandItems.all { it.brand?.brandId == 6 })
    }

    // ------------------------------------------------------------------ cart pricing

    @Test
    fun updateCartPricesSubtotalFeePromoAndTip() {
        val cart = Cart()
        // Three units from store 101. With the priced subtotal of 32.97, that is 10.99 each, the
        // same unit price the repository test below sees.
        cart.cart_items = mutableListOf(CartItem(itemId = 10011101, storeId = 101, quantity = 3))
        cart.setPromoCodeToApply("SAVE5")
        val from = recorder.events.size
        // The tip is given as a fixed amount of 4.00, and the third argument is null.
        service.sendCartUpdate(cart, BigDecimal("4.00"), null)
        assertTrue(nextEvent<CartResponseEvent>(from).isSuccessful)

        // The priced result is read from the Cart object the service filled in, not from the
        // event, keyed by line key to raw value.
        val lines = cart.cart_response!!.lineItems!!.associate { it.key to it.rawValue }
        assertEquals(32.97, lines["item_subtotal"]!!, 0.001)
        assertEquals(4.99, lines["delivery_fee"]!!, 0.001)
        assertEquals(-5.0, lines["promo_code_discount"]!!, 0.001)
        assertEquals(4.0, lines["driver_tip"]!!, 0.001)
        // The total is rebuilt from its lines: 32.97 + 4.99 + tax + 4.00 − 5.00. Whatever the tax
        // is, the total must equal 36.96 plus that tax.
        assertEquals(32.97 + 4.99 + lines["sales_tax"]!! + 4.0 - 5.0, lines["total"]!!, 0.001)
        // The quantity sent, 3, comes back unchanged after pricing.
        assertEquals(3, cart.cartItems.single().quantity)
    }

    @Test
    fun cartRepositoryReportsAStoreBelowItsMinimum() {
        // The repository is built directly over the component's Retrofit service rather than taken
        // from the component.
        val carts = CartRepository(fromComponent<ZennetraApiService>("getApiService"))
        val store = Store(store_id = 101)
        val priced = runBlocking {
            carts.getCart(listOf(CartItem(itemId = 10011101, storeId = 101, quantity = 1)), null, null, listOf(store),
                "40.7081", "-74.011", tipPercent = "15")
        }
        val response = (priced as Either.Right).value
        val delivery = response.deliveries!!.single()
        assertEquals(10.99, delivery.rawSubtotal, 0.001)
        // 15% of the 10.99 subtotal is 1.6485. The assertion needs a value within 0.001 of 1.65,
        // so the tip must come back rounded to cents.
        assertEquals(1.65, delivery.lineItems!!.first { it.key == "driver_tip" }.rawValue, 0.001)
        // The test treats a single unit at store 101 as below that store's minimum, so canProceed
        // is false and the delivery lists errors. The first error's text becomes the failure
        // message.
        assertFalse(response.canProceed)
        assertTrue(delivery.errors!!.single().toString(), delivery.errors!!.isNotEmpty())
    }
}
