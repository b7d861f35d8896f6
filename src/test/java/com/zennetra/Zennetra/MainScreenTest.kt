package com.zennetra.Zennetra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennetra.Zennetra.activities.boot.BootActivity
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.activities.main.BarcodeScannerActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.browse.ShelvesFragment
import com.zennetra.Zennetra.activities.main.tabs.BrandPageFragment
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment
import com.zennetra.Zennetra.activities.main.tabs.ContentPageFragment
import com.zennetra.Zennetra.activities.main.tabs.FacetFragment
import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment
import com.zennetra.Zennetra.activities.product.ProductDetailFragment
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import com.zennetra.Zennetra.adapters.FacetExpandableListAdapter
import com.zennetra.Zennetra.model.FacetIntent
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        TestShop.start()
    }

    @After
    fun tearDown() = TestShop.stop()

    private fun start(intent: Intent = Intent(App.getInstance(), MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun frame(activity: MainActivity) = activity.getNavController()!!.currentFrame

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The product names a grid shows, in order, after laying the screen out. */
    private fun titles(activity: Activity, recycler: RecyclerView?): List<String> {
        if (recycler == null) return emptyList()
        TestShop.shownTexts(activity)
        return (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.product_card_title)?.text?.toString()
        }
    }

    /** The prices a product grid shows, in order. */
    private fun prices(activity: Activity, recycler: RecyclerView?): List<Double> {
        if (recycler == null) return emptyList()
        TestShop.shownTexts(activity)
        return (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.product_card_price)?.text?.toString()?.removePrefix("$")?.toDoubleOrNull()
        }
    }

    private fun names(path: String): List<String> =
        TestShop.call("GET", path).getAsJsonArray("catalog_items").map { it.asJsonObject.get("name").asString }

    /** The screen [from] starts next. */
    private fun started(from: Activity): Intent {
        var next: Intent? = null
        TestShop.waitFor("${from.javaClass.simpleName}'s next screen") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** A signed-in user's cold start from the launcher: LaunchActivity → SplashActivity → BootActivity → the main screen. */
    private fun startFromLauncher(): MainActivity {
        StorageTools.putToken(TestShop.call("POST", "auth/login", """{"email":"demo@shop.example","password":"secret123"}""").get("token").asString)
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, started(launch)).setup()
        val toBoot = started(splash.get())
        splash.pause().stop()  // covered by the screens it started, as on a device
        return start(started(Robolectric.buildActivity(BootActivity::class.java, toBoot).setup().get()))
    }

    @Test
    fun accountTabBillingEntryOpensPaymentMethods() {
        TestShop.signIn()
        val activity = start()
        activity.openAccountTab()
        shadowOf(Looper.getMainLooper()).idle()
        TestShop.tap(activity.findViewById<android.view.View>(R.id.v4_account_billing))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentMethodListActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun typedSearchShowsSuggestions() {
        TestShop.signIn()
        val activity = start()
        activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview).setQuery("wine", false)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview_search_results)
        TestShop.waitFor("suggestions") { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun homeFeedShowsRowsFromTheBackend() {
        TestShop.signIn()
        val topPicks = names("home/top_picks")
        val activity = start()
        // the row lies below the first screen: scroll the feed down to it, row by row, as a user would
        val feed = activity.findViewById<RecyclerView>(R.id.root_home_recycler)
        TestShop.waitFor("top picks row") {
            (0 until (feed.adapter?.itemCount ?: 0)).any { row ->
                (feed.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(row, 0)
                TestShop.shownTexts(activity).containsAll(topPicks.take(4))
            }
        }
        // the toolbar's cart opens the cart
        TestShop.tap(activity.findViewById<View>(R.id.action_cart))
        assertEquals(com.zennetra.Zennetra.activities.cart.CartActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun typedSearchShowsSuggestionsThenAResultsGrid() {
        TestShop.signIn()
        val activity = start()
        activity.findViewById<BottomNavigationView>(R.id.navigation_bottom).selectedItemId = R.id.navigation_search
        idle()
        val search = activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview)
        search.setQuery("wine", false)
        val panel = activity.findViewById<View>(R.id.relative_search_results)
        TestShop.waitFor("suggestions panel") { panel.visibility == View.VISIBLE }
        search.setQuery("wine", true)
        val wines = names("catalog?q=wine&per_page=100")
        TestShop.waitFor("results grid") {
            val f = frame(activity)
            f is BrowseFragment && titles(activity, f.view?.findViewById(R.id.browse_product_recycler)).let { it.isNotEmpty() && wines.containsAll(it) }
        }
        assertEquals(View.GONE, panel.visibility)
        // A search with no match shows the empty state.
        search.setQuery("zzqx", true)
        val empty = App.getInstance().toggles.emptySearchString?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.browse_empty_search_results)
        TestShop.waitFor("the empty search state") { TestShop.shownTexts(activity).contains(empty) }
    }

    @Test
    fun aCategoryIsBrowsedFilteredSortedAndItsViewAllListOpened() {
        TestShop.signIn()
        val activity = start()
        TestShop.waitFor("wine tile") { activity.findViewById<View>(R.id.v4_home_topcat_wine) != null }
        TestShop.tap(activity.findViewById<View>(R.id.v4_home_topcat_wine))
        val grid = { (frame(activity) as? BrowseFragment)?.view?.findViewById<RecyclerView>(R.id.browse_product_recycler) }
        val wine = names("catalog?cid%5B%5D=3&page=1")
        TestShop.waitFor("wine grid") { titles(activity, grid()).let { it.isNotEmpty() && wine.containsAll(it) } }
        // the facet drawer: tick a brand, sort by price high to low, apply
        TestShop.tap(grid()!!.rootView.findViewById<View>(R.id.browse_refine))
        val drawer = activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_facets)
        // the drawer slides in frame by frame; Robolectric draws no frames, so each wait step runs the frame's scroll step
        TestShop.waitFor("the filter drawer") { drawer.computeScroll(); drawer.isDrawerOpen(android.view.Gravity.RIGHT) }
        val list = activity.findViewById<ExpandableListView>(R.id.facet_list)
        val facets = (list.expandableListAdapter as FacetExpandableListAdapter).facets
        val group = facets.indexOfFirst { it.key == "bid" }
        val brand = facets[group].options!!.first { (it.count ?: 0) > 1 }
        // open the brand group in the drawer's list, then tick the brand's row
        fun row(id: Int, text: String?): View? = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text }
        TestShop.tap(row(R.id.facet_group_title, facets[group].label)!!)
        idle()
        list.setSelectedChild(group, facets[group].options!!.indexOf(brand), true)
        idle()
        TestShop.tap(row(R.id.facet_child_title_text, brand.label)!!)
        val sort = activity.findViewById<Spinner>(R.id.spinner_sort)
        sort.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        sort.setSelection(2)
        TestShop.shownTexts(activity)
        idle()
        TestShop.tap(activity.findViewById<View>(R.id.facet_apply))
        val brandItems = names("catalog?bid%5B%5D=${brand.value}&per_page=100")
        TestShop.waitFor("filtered, sorted grid") {
            val shown = titles(activity, grid())
            val prices = prices(activity, grid())
            shown.size > 1 && brandItems.containsAll(shown) && prices == prices.sortedDescending() && sort.selectedItemPosition == 2
        }
        // the category's view-all list, through the program's view-all link
        val viewAll = start(Intent(App.getInstance(), MainActivity::class.java)
            .putExtra(NavTools.EXTRA_INTENT_DESTINATION, NavTools.DeepIntent.VIEW_ALL)
            .putParcelableArrayListExtra(CatalogTools.SELECTED_FACETS, arrayListOf(FacetIntent("cid", "3"))))
        TestShop.waitFor("wine's view-all list") {
            frame(viewAll) is FacetFragment && TestShop.shownTexts(viewAll).containsAll(listOf("Red Wine", "White Wine", "Sparkling"))
        }
    }

    @Test
    fun shopTabPagesListTheirItems() {
        TestShop.signIn()
        val activity = start()
        activity.openShopTab()
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.v4_shop_pager)
        val recyclers = listOf(R.id.v4_categories_recycler, R.id.v4_collections_recycler, R.id.v4_deals_recycler)
        for ((page, id) in recyclers.withIndex()) {
            pager.currentItem = page
            TestShop.waitFor("shop page $page") { (activity.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) > 0 }
        }
        // a category tile opens that category's grid
        pager.currentItem = 0
        TestShop.shownTexts(activity)
        TestShop.tap(activity.findViewById<View>(R.id.v4_category_card_left))
        val ipa = names("catalog?cid%5B%5D=21&per_page=100")
        TestShop.waitFor("tile's grid") {
            val f = frame(activity)
            f is BrowseFragment && titles(activity, f.view?.findViewById(R.id.browse_product_recycler)).let { it.isNotEmpty() && ipa.containsAll(it) }
        }
    }

    @Test
    fun fromTheStartChainPagesRouteAndAlertsShow() {
        val home = startFromLauncher()
        // The service alert of the stores the start chain resolved shows over the home page.
        TestShop.waitFor("service alert") { TestShop.shownTexts(home).any { it.contains("delayed by weather") } }
        TestShop.waitFor("the start chain's content page and override ids") { App.getInstance().isContentPage(33) && App.getInstance().isBrandPage(6) }
        fun browse(facet: FacetIntent) = Intent(App.getInstance(), MainActivity::class.java)
            .putExtra(NavTools.EXTRA_INTENT_DESTINATION, NavTools.DeepIntent.BROWSE)
            .putParcelableArrayListExtra(CatalogTools.SELECTED_FACETS, arrayListOf(facet))
        // A top category with a shelf page (the start chain's available shelves) opens that page.
        val wine = start(browse(FacetIntent("cid", "3")))
        TestShop.waitFor("wine's shelf page") { frame(wine) is ShelvesFragment }
        val pages = listOf(
            Triple(FacetIntent("cid", "33"), ContentPageFragment::class.java, "From crisp brut to toasty vintage bottles."),
            Triple(FacetIntent("bid", "6"), BrandPageFragment::class.java, "Distilled in small batches since 1952."))
        for ((facet, page, text) in pages) {
            val activity = start(browse(facet))
            TestShop.waitFor("${page.simpleName} content") {
                page.isInstance(frame(activity)) && TestShop.shownTexts(activity).any { it.contains(text) }
            }
        }
        // The home gifting banner's link, as the banner's tap hands it to NavTools, routes to the gifting page.
        TestShop.waitFor("home gifting banner") { App.getInstance().giftingGuide != null }
        NavTools.goToLink(home, "shopapp://" + App.getInstance().giftingGuide.url_path)
        assertEquals(NavTools.DeepIntent.GIFTING, started(home).getSerializableExtra(NavTools.EXTRA_INTENT_DESTINATION))
        // A page that shows no status alert (the product page) takes it away.
        home.openProductPage(1007)
        TestShop.waitFor("the alert gone from the product page") { TestShop.shownTexts(home).none { it.contains("delayed by weather") } }
    }

    @Test
    fun savedItemsAndPastPurchasesShowForASignedInUser() {
        TestShop.signIn()
        ShopBackend.setPaymentsApproved(true)
        TestShop.call("POST", "checkout", """{"items":[{"item_id":10011101,"quantity":6}]}""")
        val saved = names("user/1/favorites")
        val bought = names("user/1/purchased_items")
        val activity = start()
        activity.openFavoritesTab()
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.v4_favorites_pager)
        TestShop.waitFor("saved items") { titles(activity, activity.findViewById(R.id.v4_saved_items_product_recycler)).containsAll(saved) }
        pager.currentItem = 1
        TestShop.waitFor("past purchases") { titles(activity, activity.findViewById(R.id.v4_past_purchases_product_recycler)).containsAll(bought) }
    }

    @Test
    fun eachAccountEntryOpensItsScreen() {
        TestShop.signIn()
        val activity = start()
        activity.openAccountTab()
        idle()
        val entries = mapOf(
            R.id.v4_account_referrals to "com.zennetra.Zennetra.activities.invite.ReferralActivity",
            R.id.v4_account_details to "AccountDetailsActivity",
            R.id.v4_account_addresses to "AddressListActivity",
            R.id.v4_account_billing to "PaymentMethodListActivity",
            R.id.v4_account_notifications to "NotificationsActivity",
            R.id.v4_account_help_center to "HelpCenterActivity",
            R.id.v4_account_help_terms to "ZennetraWebView",
            R.id.v4_account_help_privacy to "ZennetraWebView",
            R.id.v4_account_help_acknowledgments to "AcknowledgmentActivity")
        for ((id, screen) in entries) {
            TestShop.tap(activity.findViewById<View>(id))
            var started: Intent? = null
            TestShop.waitFor(screen) { started = shadowOf(activity).nextStartedActivity; started != null }
            assertTrue("$screen: ${started?.component?.className}", started!!.component!!.className.endsWith(screen))
        }
        TestShop.tap(activity.findViewById<View>(R.id.v4_account_my_orders))
        TestShop.waitFor("order history") { frame(activity) is OrderHistoryFragment }
    }

    @Test
    fun aKnownUpcOpensItsProduct() {
        TestShop.signIn()
        val activity = start()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.menu_barcode_scanner))
        val scan = shadowOf(activity).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, scan.intent).setup().get()
        scanner.searchUpc("012345000011")
        TestShop.waitFor("scan result") { scanner.isFinishing }
        val result = shadowOf(scanner)
        shadowOf(activity).receiveResult(scan.intent, result.resultCode, result.resultIntent)
        TestShop.waitFor("product page") { frame(activity) is ProductDetailFragment }
    }

    @Test
    fun anUnknownUpcShowsNoMatchAndKeepsScanning() {
        TestShop.signIn()
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java).setup().get()
        val status = scanner.findViewById<TextView>(ResourceIds.barcodeScannerStatus)
        scanner.searchUpc("999999999999")
        TestShop.waitFor("no match") { status.text == scanner.getString(R.string.barcode_scanner_no_match) }
        assertTrue(!scanner.isFinishing)
    }

    @Test
    fun backOnTheSearchTabFirstHidesTheSuggestions() {
        TestShop.signIn()
        val activity = start()
        activity.findViewById<BottomNavigationView>(R.id.navigation_bottom).selectedItemId = R.id.navigation_search
        idle()
        activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview).setQuery("vodka", false)
        val panel = activity.findViewById<View>(R.id.relative_search_results)
        TestShop.waitFor("suggestions panel") { panel.visibility == View.VISIBLE }
        activity.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertTrue(frame(activity) is com.zennetra.Zennetra.activities.main.tabs.RootSearchFragment)
        activity.onBackPressed()
        idle()
        assertTrue(frame(activity) is com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment)
    }
}
