package com.zennetra.Zennetra

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.zennetra.Zennetra.activities.addonitems.AddOnItemsActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.ReviewsActivity
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment
import com.zennetra.Zennetra.activities.product.AvailableStoresFragment
import com.zennetra.Zennetra.activities.product.ProductAttributeFragment
import com.zennetra.Zennetra.activities.product.ProductDetailFragment
import com.zennetra.Zennetra.activities.product.ProductReviewsFragment
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import com.android.volley.RequestQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    @Before
    fun setUp() {
        TestShop.start()
    }

    /** The bus is one for the process: screens left running would answer the next test's events. */
    private val started = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun tearDown() {
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        TestShop.stop()
    }

    /** The signed-in user's main screen, with the product named [name] opened from its card on the home feed. */
    private fun openProduct(name: String): MainActivity {
        TestShop.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, TestShop.bootOpened).setup()
        started.add(main)
        val activity = main.get()
        tapCard(activity, name)
        return activity
    }

    /** Scrolls the home feed to the product's card, taps it and waits for the product page's stores. */
    private fun tapCard(activity: MainActivity, name: String) {
        TestShop.tap(TestShop.scrollToRow(activity.findViewById(R.id.root_home_recycler), "$name's card") { TestShop.tappable(it, name) })
        TestShop.waitFor("stores of $name") { activity.getNavController()?.currentFrame is ProductDetailFragment && rows(activity).isNotEmpty() }
    }

    private fun pdp(activity: MainActivity) = activity.supportFragmentManager.fragments.filterIsInstance<ProductDetailFragment>().last()

    /** The texts of the store rows the shown tab lists, scrolled to as a user would. */
    private fun rows(activity: MainActivity): List<String> {
        shown(activity)
        val lists = activity.supportFragmentManager.fragments.filterIsInstance<AvailableStoresFragment>().filter { it.isVisible }
        if (lists.size != 1) return emptyList()
        val recycler = lists[0].requireView().findViewById<RecyclerView>(R.id.available_store_list)
        scrollTo(recycler)
        return (0 until recycler.childCount).map { texts(recycler.getChildAt(it)).joinToString(" ") }
    }

    /** The texts that show on the window. */
    private fun shown(activity: android.app.Activity): List<String> = TestShop.shownTexts(activity)

    private fun scrollTo(view: View) = TestShop.scrollTo(view)

    /** The texts in [v] that show on the window. */
    private fun texts(v: View): List<String> = when {
        !v.isShown || !v.getGlobalVisibleRect(Rect()) -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun selectTab(activity: MainActivity, index: Int) {
        val tabs = pdp(activity).requireView().findViewById<TabLayout>(R.id.delivery_options_tab)
        scrollTo(tabs)
        TestShop.tap(tabs.getTabAt(index)!!.view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The row of Downtown Wine & Spirits (it sells both add-ons), scrolled to. */
    private fun storeRow(activity: MainActivity): View {
        TestShop.settle()
        scrollTo(TestShop.storeRow(activity, "Downtown Wine & Spirits")!!)
        return TestShop.storeRow(activity, "Downtown Wine & Spirits")!!
    }

    @Test
    fun productShowsVariantsAndStoresNowLaterAndByShipping() {
        val activity = openProduct("Old Barrel Kentucky Bourbon")
        val variants = pdp(activity).requireView().findViewById<RecyclerView>(R.id.product_variants_recycler)
        assertEquals(2, variants.adapter!!.itemCount)
        val now = rows(activity)
        // Brooklyn Bottle Shop's row tells its delivery fee, which the resolved store carries.
        assertTrue(now.toString(), now.any { it.contains("$33.99") && it.contains("2.99") })
        selectTab(activity, 1)
        val later = rows(activity)
        selectTab(activity, 2)
        val ship = rows(activity)
        assertTrue(now.toString(), now.any { it.contains("$33.99") } && now.none { it.contains("$34.49") })
        assertTrue(later.toString(), later.any { it.contains("$35.99") } && later.none { it.contains("$34.49") })
        assertTrue(ship.toString(), ship.single().contains("$34.49"))
        // The 1.75L bottle: its own stores and prices.
        selectTab(activity, 0)
        scrollTo(variants)
        TestShop.tap(variants.getChildAt(1))
        TestShop.waitFor("1.75L prices") { rows(activity).any { it.contains("$59.99") } }
        // Back from another app, the page's new store lists and also-viewed shelf take the place of the old ones.
        val oldLists = activity.supportFragmentManager.fragments.filterIsInstance<AvailableStoresFragment>()
        started.last().pause().stop().restart().start().resume()
        TestShop.waitFor("stores again") { rows(activity).isNotEmpty() }
        // Removed, the old lists let go of the screen; only detached, they would still hold it.
        assertTrue(oldLists.all { it.activity == null })
        val shelf = pdp(activity).requireView().findViewById<RecyclerView>(R.id.shelves_scroller_recycler)
        val listeners = ReflectionHelpers.getField<List<Any>>(shelf, "mScrollListeners")
        assertEquals(1, listeners.count { it.javaClass.name.endsWith("CatalogShelfAdapter\$ScrollListener") })
        // Turned, the page still shows one list of stores: the lists the activity restored go.
        started.last().recreate()
        val turned = started.last().get() as MainActivity
        TestShop.waitFor("one list of stores") { rows(turned).isNotEmpty() }
    }

    @Test
    fun brandLinkOpensTheBrandsProducts() {
        // Vista Ridge has no brand page (the start chain's override ids): its link opens a grid.
        val activity = openProduct("Vista Ridge Cabernet Sauvignon")
        // Scrolled to, the brand link opens the brand's products, not the whole catalogue.
        val brandItems = TestShop.call("GET", "catalog?bid%5B%5D=3&per_page=100").getAsJsonArray("catalog_items").map { it.asJsonObject.get("name").asString }
        val link = pdp(activity).requireView().findViewById<TextView>(R.id.view_by_brand_link)
        scrollTo(link)
        TestShop.tap(link)
        TestShop.waitFor("the brand's products") {
            val grid = (activity.getNavController()?.currentFrame as? BrowseFragment)?.view?.findViewById<RecyclerView>(R.id.browse_product_recycler)
            val titles = shown(activity).let { (0 until (grid?.childCount ?: 0)).mapNotNull { grid!!.getChildAt(it).findViewById<TextView>(R.id.product_card_title)?.text?.toString() } }
            titles.size > 1 && brandItems.containsAll(titles)
        }
    }

    @Test
    fun pickedQuantityIsAddedToTheCartOfAppAndStandIn() {
        val activity = openProduct("Old Barrel Kentucky Bourbon")
        val row = storeRow(activity)
        TestShop.tap(row.findViewById<View>(R.id.quantity_to_add))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val options = sheet.findViewById<RecyclerView>(R.id.quantity_options_recycler)!!
        TestShop.tap((0 until options.childCount).map { options.getChildAt(it).findViewById<TextView>(R.id.quantity_value_label) }.first { it.text == "3" })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3", storeRow(activity).findViewById<TextView>(R.id.quantity_to_add).text.toString())
        TestShop.tap(storeRow(activity).findViewById<View>(R.id.add_to_cart_label))
        val app = App.getInstance()
        val added = app.cart.cart_items.single()
        assertEquals(3, added.quantity)
        // The toolbar's cart opens the cart screen, which prices the cart at the stand-in.
        TestShop.tap(activity.findViewById<View>(R.id.action_cart))
        started.add(Robolectric.buildActivity(com.zennetra.Zennetra.activities.cart.CartActivity::class.java, shadowOf(activity).nextStartedActivity).setup())
        TestShop.waitFor("priced cart") { app.cart.cart_response?.deliveries?.flatMap { it.cartItems ?: emptyList() }?.any { it.itemId == added.itemId && it.quantity == 3 } == true }
    }

    @Test
    fun addOnsShowAfterAddToCartAndOneIsAdded() {
        val activity = openProduct("Old Barrel Kentucky Bourbon")
        TestShop.waitFor("the add-on collection") { ReflectionHelpers.getField<Int>(pdp(activity), "addOnItemId") != -1 }
        // The add-ons come back on the network's time, the pop-up that shows them ends on the clock's, and Robolectric
        // runs the whole 800 ms animation, frame by frame, the next time the main looper runs: the main looper waits
        // until the add-ons' reply is handed to it, as a device's network would be quicker than the animation.
        val queue = ReflectionHelpers.getField<RequestQueue>(ReflectionHelpers.getField(pdp(activity), "zennetraApi"), "queue")
        val answered = CountDownLatch(1)
        queue.addRequestEventListener { request, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && "tid" in request.url) answered.countDown()
        }
        TestShop.tap(storeRow(activity).findViewById<View>(R.id.add_to_cart_label))
        assertTrue("the add-ons' reply", answered.await(5, TimeUnit.SECONDS))
        var started: Intent? = null
        TestShop.waitFor("add-ons screen") { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(AddOnItemsActivity::class.java.name, started!!.component!!.className)
        val screen = Robolectric.buildActivity(AddOnItemsActivity::class.java, started).setup().also { this.started.add(it) }
        val addOns = screen.get()
        shown(addOns)
        val list = addOns.findViewById<RecyclerView>(R.id.add_ons_list)
        assertTrue(list.adapter!!.itemCount >= 2)
        TestShop.tap(list.getChildAt(0).findViewById<View>(R.id.add_image_button))
        TestShop.waitFor("add-on in the cart") { App.getInstance().cart.cart_items.size == 2 }
    }

    @Test
    fun favouriteIsSavedAtTheStandInAndDropped() {
        val activity = openProduct("Vista Ridge Cabernet Sauvignon")
        val heart = pdp(activity).requireView().findViewById<View>(R.id.favorite_image)
        val saved = { TestShop.call("GET", "user/1/favorites").getAsJsonArray("catalog_items").map { it.asJsonObject["catalog_item_id"].asInt } }
        // The heart sits on the product's picture, at the top of the page that was scrolled down to the stores.
        scrollTo(heart)
        TestShop.tap(heart)
        TestShop.waitFor("the favourite at the stand-in") { 1003 in saved() }
        TestShop.tap(heart)
        TestShop.waitFor("the favourite dropped at the stand-in") { 1003 !in saved() }
    }

    @Test
    fun allAttributesOpenFromTheProduct() {
        val activity = openProduct("Vista Ridge Cabernet Sauvignon")
        val showAll = pdp(activity).requireView().findViewById<TextView>(R.id.product_attribute_show_all)
        assertEquals(View.VISIBLE, showAll.visibility)
        scrollTo(showAll)
        TestShop.tap(showAll)
        TestShop.waitFor("attributes screen") { activity.supportFragmentManager.fragments.any { it is ProductAttributeFragment } }
        val shown = shown(activity)
        assertTrue(shown.toString(), shown.contains("Steak, Lamb"))
    }

    @Test
    fun allReviewsOpenAndReSort() {
        val activity = openProduct("Northfield Vodka")
        val showAll = pdp(activity).requireView().findViewById<TextView>(R.id.reviews_on_screen_show_all_button)
        TestShop.waitFor("reviews on the product") { showAll.visibility == View.VISIBLE }
        // The product page itself lists the newest reviews above the link.
        scrollTo(pdp(activity).requireView().findViewById(R.id.reviews_on_screen_recycler))
        assertTrue(shown(activity).contains("Pat"))
        scrollTo(showAll)
        TestShop.tap(showAll)
        TestShop.waitFor("reviews screen") { activity.supportFragmentManager.fragments.any { it is ProductReviewsFragment } }
        val recycler = activity.supportFragmentManager.fragments.filterIsInstance<ProductReviewsFragment>().single().recycler
        TestShop.waitFor("five reviews") { shown(activity).let { it.contains("Pat") && it.contains("Lee") } }
        val spinner = shown(activity).let { (0 until recycler.childCount).map { recycler.getChildAt(it) }.firstNotNullOf { it.findViewById<Spinner>(R.id.reviewsSortSpinner) } }
        TestShop.pick(spinner, 2)
        TestShop.waitFor("lowest rating first") { shown(activity).let { it.indexOf("Lee") in 0 until it.indexOf("Pat") } }
    }

    @Test
    fun aProductNoStoreSellsOffersItsCategory() {
        TestShop.signIn()
        started.add(Robolectric.buildActivity(MainActivity::class.java, TestShop.bootOpened).setup())
        // A link to a product that is no longer sold (an old e-mail's, say), routed by the running app.
        val link = Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("shopapp:///old-barrel-single-cask-reserve/1013"))).setup()
        started.add(link)
        var routed: Intent? = null
        TestShop.waitFor("the link routed") { routed = shadowOf(link.get()).nextStartedActivity; routed != null }
        val activity = Robolectric.buildActivity(MainActivity::class.java, routed).setup().also { started.add(it) }.get()
        val message = { (activity.getNavController()?.currentFrame as? ProductDetailFragment)?.view?.findViewById<View>(R.id.unavailable_message_layout) }
        TestShop.waitFor("the unavailable message") { message()?.isShown == true }
        scrollTo(message()!!)
        TestShop.tap(message()!!)
        val whiskey = TestShop.call("GET", "catalog?cid%5B%5D=41&page=1").getAsJsonArray("catalog_items").map { it.asJsonObject["name"].asString }
        TestShop.waitFor("the product's category, Whiskey") {
            val grid = (activity.getNavController()?.currentFrame as? BrowseFragment)?.view?.findViewById<RecyclerView>(R.id.browse_product_recycler)
            grid != null && texts(grid).let { it.isNotEmpty() && it.any { name -> name in whiskey } && it.none { name -> name == "Golden Lager" } }
        }
    }

    @Test
    fun reviewWrittenInReviewsActivityReachesStandInAndShowsOnTheProduct() {
        val activity = openProduct("Old Barrel Kentucky Bourbon")
        val reviews = pdp(activity).requireView().findViewById<RecyclerView>(R.id.reviews_on_screen_recycler)
        TestShop.waitFor("write review button") { shown(activity); (0 until reviews.childCount).any { reviews.getChildAt(it).findViewById<View>(R.id.ratingSummaryWriteReview)?.visibility == View.VISIBLE } }
        val write = (0 until reviews.childCount).firstNotNullOf { reviews.getChildAt(it).findViewById<View>(R.id.ratingSummaryWriteReview) }
        scrollTo(write)
        TestShop.tap(write)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReviewsActivity::class.java.name, intent.component!!.className)
        val review = Robolectric.buildActivity(ReviewsActivity::class.java, intent).setup().also { started.add(it) }.get()
        // The product step rates with stars; the score buttons belong to the NPS step.
        assertTrue(review.findViewById<View>(R.id.starRatingContainer).isShown)
        assertFalse(review.findViewById<View>(R.id.npsScoreContainer).isShown)
        TestShop.tap(review.findViewById<View>(R.id.starFive))
        // Close leaves the editor without keeping what was typed.
        TestShop.tap(review.findViewById<View>(R.id.writeReviewButton))
        review.findViewById<TextView>(R.id.reviewInput).text = "Not this one."
        TestShop.tap(review.findViewById<View>(R.id.closeButton))
        assertFalse(review.findViewById<View>(R.id.reviewInput).isShown)
        assertFalse(TestShop.shownTexts(review).contains("Not this one."))
        // Back on the step the chosen rating keeps the write link enabled.
        assertTrue(review.findViewById<View>(R.id.writeReviewButton).isEnabled)
        TestShop.tap(review.findViewById<View>(R.id.starFive))
        TestShop.tap(review.findViewById<View>(R.id.writeReviewButton))
        review.findViewById<TextView>(R.id.reviewInput).text = "Smooth with a long vanilla finish."
        TestShop.tap(review.findViewById<View>(R.id.submitButton))
        assertTrue(TestShop.shownTexts(review).contains("Smooth with a long vanilla finish."))
        TestShop.tap(review.findViewById<View>(R.id.submitButton))
        TestShop.waitFor("review at the stand-in") {
            TestShop.call("POST", "reviews/graphql", """{"query":"query { review_collection(reviewable_id: \"1007\") }"}""").toString().contains("long vanilla finish")
        }
        // The last step asks the NPS question, then thanks the user and closes.
        var next: Intent? = null
        TestShop.waitFor("NPS step") { next = shadowOf(review).nextStartedActivity; next != null }
        val nps = Robolectric.buildActivity(ReviewsActivity::class.java, next).setup().also { started.add(it) }.get()
        assertFalse(nps.findViewById<View>(R.id.starRatingContainer).isShown)
        TestShop.tap(nps.findViewById<View>(R.id.npsScore9))
        TestShop.tap(nps.findViewById<View>(R.id.submitButton))
        assertTrue(nps.findViewById<View>(R.id.thankYouText).isShown)
        TestShop.waitFor("thank-you closes") { nps.isFinishing }
        // Back on the home feed, the product opened again shows the new review.
        activity.onBackPressed()
        tapCard(activity, "Old Barrel Kentucky Bourbon")
        TestShop.waitFor("new review on the product") {
            scrollTo(pdp(activity).requireView().findViewById(R.id.reviews_on_screen_recycler))
            shown(activity).contains("Smooth with a long vanilla finish.")
        }
    }

    @Test
    fun storesClosedNowAreListedForLaterOnly() {
        // 11:30 pm: only the all-night store (103, $35.99) delivers now; the others (102, $33.99) take later windows.
        ShopBackend.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 15, 23, 30, 0, 0, ZoneId.of("America/New_York")).toInstant(), ZoneId.of("UTC")))
        val activity = openProduct("Old Barrel Kentucky Bourbon")
        selectTab(activity, 0)
        assertTrue(rows(activity).toString(), rows(activity).single().contains("$35.99"))
        selectTab(activity, 1)
        assertTrue(rows(activity).toString(), rows(activity).any { it.contains("$33.99") })
    }
}
