/*
 * Robolectric tests of the main screen that sign in, open MainActivity (mostly as
 * TestShop.bootOpened opens it) and act on it by tapping views. They cover the tabs, search,
 * category browsing with the facet drawer, the shop and favorites pages, account entries, routed
 * links, service alerts, the barcode scanner and back navigation. Each step polls with
 * TestShop.waitFor until the nav controller's current frame and the laid-out texts match names
 * fetched from the same backend with TestShop.call. Started screens are read from the activity's
 * shadow. The titles and prices helpers read only the cards a grid has laid out.
 */
package com.zennetra.Zennetra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zennetra.Zennetra.activities.main.BarcodeScannerActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.VoysisInfoActivity
import com.zennetra.Zennetra.activities.main.browse.ShelvesFragment
import com.zennetra.Zennetra.activities.main.tabs.BrandPageFragment
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment
import com.zennetra.Zennetra.activities.main.tabs.ContentPageFragment
import com.zennetra.Zennetra.activities.main.tabs.FacetFragment
import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment
import com.zennetra.Zennetra.activities.product.ProductDetailFragment
import com.zennetra.Zennetra.adapters.FacetExpandableListAdapter
import com.zennetra.Zennetra.servicealerts.ServiceAlertsFragment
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        TestShop.start()
    }

    @After
    fun tearDown() = TestShop.stop()

    /** The main screen, opened as BootActivity opens it at the end of the start chain (or by a routed link). */
    private fun start(intent: Intent = TestShop.bootOpened): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * The page the nav controller shows; tests compare its type to tell which page is open. The !!
     * throws if the activity has no nav controller.
     */
    private fun frame(activity: MainActivity) = activity.getNavController()!!.currentFrame

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a bottom tab. */
    private fun openTab(activity: MainActivity, id: Int) {
        TestShop.tap(activity.findViewById<View>(id))
        // Idles so the tab's page change runs before the caller looks for its views.
        idle()
    }

    /** Taps the page strip's tab [index] and lets the pager slide to its page. */
    private fun openPage(activity: MainActivity, tabs: Int, index: Int) {
        TestShop.tap(activity.findViewById<TabLayout>(tabs).getTabAt(index)!!.view)
        TestShop.frames(activity)
    }

    /**
     * Lists a view followed by all its descendants, depth first in child order, as in the gifting
     * tests' walk.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun tappable(root: View, text: String) = TestShop.tappable(root, text)

    private fun shows(v: View) = TestShop.shows(v)

    /**
     * Hands the home feed's recycler to TestShop.scrollToRow with a label and a finder, and
     * returns the view it yields for the caller to tap.
     */
    private fun onHome(activity: MainActivity, what: String, find: (RecyclerView) -> View?) =
        TestShop.scrollToRow(activity.findViewById(R.id.root_home_recycler), what, find)

    /** The product names a grid shows, in order, after laying the screen out. */
    private fun titles(activity: Activity, recycler: RecyclerView?): List<String> {
        // A missing grid gives an empty list, so waits that need a non-empty list keep polling
        // until the grid exists.
        if (recycler == null) return emptyList()
        TestShop.shownTexts(activity)
        // Reads only the cards attached to the recycler, not every adapter item. Cards with no
        // title view, or whose title is not shown, are dropped.
        return (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.product_card_title)?.takeIf(::shows)?.text?.toString()
        }
    }

    /** The prices a product grid shows, in order. */
    private fun prices(activity: Activity, recycler: RecyclerView?): List<Double> {
        if (recycler == null) return emptyList()
        TestShop.shownTexts(activity)
        return (0 until recycler.childCount).mapNotNull {
            // Strips a leading dollar sign and parses the rest, so "$12.99" gives 12.99. Text that
            // does not parse as a number is dropped.
            recycler.getChildAt(it).findViewById<TextView>(R.id.product_card_price)?.text?.toString()?.removePrefix("$")?.toDoubleOrNull()
        }
    }

    /**
     * The names in the catalog_items array that the given backend path returns.
     */
    private fun names(path: String): List<String> =
        TestShop.call("GET", path).getAsJsonArray("catalog_items").map { it.asJsonObject.get("name").asString }

    /** The screen [from] starts next. */
    private fun started(from: Activity): Intent {
        // Same polling as next in the gifting tests, with a label built from the class name, such
        // as "MainActivity's next screen".
        var next: Intent? = null
        TestShop.waitFor("${from.javaClass.simpleName}'s next screen") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun homeFeedShowsRowsFromTheBackend() {
        TestShop.signIn()
        // The expected names are fetched before the screen opens.
        val topPicks = names("home/top_picks")
        val activity = start()
        // the row lies below the first screen: scroll the feed down to it, row by row, as a user would
        val feed = activity.findViewById<RecyclerView>(R.id.root_home_recycler)
        // On each poll, scrolls to every row in turn and stops at the first row where the first
        // four top picks all show. With six top picks, only the first four need to appear; with
        // three, all three must.
        TestShop.waitFor("top picks row") {
            (0 until (feed.adapter?.itemCount ?: 0)).any { row ->
                (feed.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(row, 0)
                TestShop.shownTexts(activity).containsAll(topPicks.take(4))
            }
        }
        // the toolbar's cart opens the cart
        TestShop.tap(activity.findViewById<View>(R.id.action_cart))
        // Reads the shadow once without waiting, so the cart tap must start CartActivity at once.
        assertEquals(com.zennetra.Zennetra.activities.cart.CartActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun typedSearchShowsSuggestionsThenAResultsGrid() {
        TestShop.signIn()
        val activity = start()
        openTab(activity, R.id.navigation_search)
        // The first visit points out the toolbar's barcode scanner.
        TestShop.waitFor("the scanner's tip") { views(activity.window.decorView).any { it is com.getkeepsafe.taptargetview.TapTargetView } }
        val search = activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview)
        search.setQuery("wine", false)
        val panel = activity.findViewById<View>(R.id.relative_search_results)
        TestShop.waitFor("suggestions panel") { panel.visibility == View.VISIBLE }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_search_results)
        TestShop.waitFor("suggestions") { (list.adapter?.itemCount ?: 0) > 0 }
        search.setQuery("wine", true)
        // Fetches up to 100 wine names. The check is that the grid's titles all appear among them,
        // not that every name shows.
        val wines = names("catalog?q=wine&per_page=100")
        TestShop.waitFor("results grid") {
            val f = frame(activity)
            f is BrowseFragment && titles(activity, f.view?.findViewById(R.id.browse_product_recycler)).let { it.isNotEmpty() && wines.containsAll(it) }
        }
        // Once the results grid is up, the suggestions panel must be gone.
        assertEquals(View.GONE, panel.visibility)
        // A search with no match shows the empty state.
        search.setQuery("zzqx", true)
        // The expected empty text is the toggle's emptySearchString when it is non-empty. When it
        // is null or empty, the check falls back to the browse_empty_search_results string.
        val empty = App.getInstance().toggles.emptySearchString?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.browse_empty_search_results)
        TestShop.waitFor("the empty search state") { TestShop.shownTexts(activity).contains(empty) }
    }

    @Test
    fun aCategoryIsBrowsedFilteredSortedAndItsViewAllListOpened() {
        TestShop.signIn()
        val activity = start()
        // The top categories open their shelf pages; a category with none, Whiskey, is a tile of the shop tab's categories.
        openTab(activity, R.id.navigation_explore)
        val sections = activity.findViewById<RecyclerView>(R.id.v4_categories_recycler)
        // Scrolls the categories list until a tappable view with the text Whiskey shows, then taps
        // it.
        TestShop.tap(TestShop.scrollToRow(sections, "the Whiskey tile") { tappable(it, "Whiskey") })
        // Yields null unless the current page is a BrowseFragment, so titles and prices then
        // return empty lists.
        val grid = { (frame(activity) as? BrowseFragment)?.view?.findViewById<RecyclerView>(R.id.browse_product_recycler) }
        val whiskey = names("catalog?cid%5B%5D=41&page=1")
        TestShop.waitFor("whiskey grid") { titles(activity, grid()).let { it.isNotEmpty() && whiskey.containsAll(it) } }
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
        // price bands exclude each other: ticking a second band unticks the first on screen; unticking leaves none
        val bands = facets.indexOfFirst { it.type == "range" }
        // Finds the laid-out row whose title is the label of the price group's option.
        val band = { option: Int -> row(R.id.facet_child_title_text, facets[bands].options!![option].label) }
        // Tapping the price group's title expands it, so its option rows can be found.
        TestShop.tap(row(R.id.facet_group_title, facets[bands].label)!!)
        idle()
        // Taps option 0, then option 1 (which unticks 0), then option 1 again (which unticks it),
        // leaving both unticked. Each setSelectedChild brings the row into view before the tap.
        for (option in listOf(0, 1, 1)) {
            list.setSelectedChild(bands, option, true)
            idle()
            TestShop.tap(band(option)!!)
            idle()
        }
        assertTrue((0..1).none { band(it)!!.findViewById<android.widget.CheckBox>(R.id.facet_child_title_checkbox).isChecked })
        // Collapses the price group and expands the brand group, then brings the brand's row into
        // view before ticking it.
        TestShop.tap(row(R.id.facet_group_title, facets[bands].label)!!)
        idle()
        TestShop.tap(row(R.id.facet_group_title, facets[group].label)!!)
        idle()
        list.setSelectedChild(group, facets[group].options!!.indexOf(brand), true)
        idle()
        TestShop.tap(row(R.id.facet_child_title_text, brand.label)!!)
        val sort = activity.findViewById<Spinner>(R.id.spinner_sort)
        // Picks the third sort entry. The wait checks that prices fall from high to low and that
        // the spinner still shows this entry.
        TestShop.pick(sort, 2)
        TestShop.tap(activity.findViewById<View>(R.id.facet_apply))
        // The expected items are fetched by the brand's value, up to 100 of them.
        val brandItems = names("catalog?bid%5B%5D=${brand.value}&per_page=100")
        TestShop.waitFor("filtered, sorted grid") {
            val shown = titles(activity, grid())
            val prices = prices(activity, grid())
            // For example, prices [30.0, 25.0, 25.0] equal their descending sort and pass, while
            // [25.0, 30.0] does not.
            shown.size > 1 && brandItems.containsAll(shown) && prices == prices.sortedDescending() && sort.selectedItemPosition == 2
        }
        // Liquor's view-all list of its kinds, from a link (an e-mail's, say) that the running app routes.
        val link = Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("shopapp:///view-all/c4"))).setup()
        val viewAll = start(started(link.get()))
        // The launch activity is torn down once its Intent has been taken.
        link.pause().stop().destroy()
        TestShop.waitFor("liquor's view-all list, its popular kinds first") {
            // Counts texts equal to any of the three names. Six matches in total are needed, for
            // example each name shown twice.
            frame(viewAll) is FacetFragment && TestShop.shownTexts(viewAll).filter { it in listOf("Whiskey", "Vodka", "Tequila") }.size == 6
        }
        // A popular kind opens its page.
        TestShop.tap(tappable(frame(viewAll)!!.requireView(), "Whiskey")!!)
        TestShop.waitFor("whiskey's grid from the list") {
            val f = frame(viewAll)
            f is BrowseFragment && titles(viewAll, f.view?.findViewById(R.id.browse_product_recycler)).let { it.isNotEmpty() && whiskey.containsAll(it) }
        }
    }

    @Test
    fun shopTabPagesListTheirItems() {
        TestShop.signIn()
        val activity = start()
        openTab(activity, R.id.navigation_explore)
        // The list order matches the page strip's tab indices 0, 1 and 2, which withIndex
        // supplies.
        val recyclers = listOf(R.id.v4_categories_recycler, R.id.v4_collections_recycler, R.id.v4_deals_recycler)
        for ((page, id) in recyclers.withIndex()) {
            openPage(activity, R.id.v4_shop_tabs, page)
            TestShop.waitFor("shop page $page") {
                // A missing recycler makes the let yield null, and == true turns that into false,
                // so the wait keeps polling.
                activity.findViewById<RecyclerView>(id)?.let { (it.adapter?.itemCount ?: 0) > 0 && TestShop.shownTexts(activity).isNotEmpty() && shows(it) } == true
            }
        }
        // a deal group's row shows its own deals' cards, no empty ones (the stand-in's groups hold one deal each)
        val deals = activity.findViewById<RecyclerView>(R.id.v4_deals_recycler)
        // Each laid-out row's adapter position indexes the fetched groups, so rows and groups are
        // matched by position.
        val groups = TestShop.call("GET", "deal_groups").getAsJsonArray("deal_groups")
        val slots = listOf(R.id.card_product_grid_top_left, R.id.card_product_grid_top_right, R.id.card_product_grid_bottom_left, R.id.card_product_grid_bottom_right)
        for (row in (0 until deals.childCount).map { deals.getChildAt(it) }) {
            val items = groups[deals.getChildAdapterPosition(row)].asJsonObject.getAsJsonArray("catalog_items").size()
            // The number of shown card slots must equal the group's item count; a group of one
            // item shows exactly one of the four slots.
            assertEquals(items, slots.count { shows(row.findViewById(it)) })
        }
        // a category tile opens that category's grid
        openPage(activity, R.id.v4_shop_tabs, 0)
        // Back on the first page, the left category card must open a grid whose titles are all
        // among the fetched names.
        TestShop.tap(activity.findViewById<View>(R.id.v4_category_card_left))
        val ipa = names("catalog?cid%5B%5D=21&per_page=100")
        TestShop.waitFor("tile's grid") {
            val f = frame(activity)
            f is BrowseFragment && titles(activity, f.view?.findViewById(R.id.browse_product_recycler)).let { it.isNotEmpty() && ipa.containsAll(it) }
        }
    }

    @Test
    fun afterARotationReselectingTheShopTabScrollsItsPageUp() {
        TestShop.signIn()
        // The controller is kept so the activity can be recreated.
        val controller = Robolectric.buildActivity(MainActivity::class.java, TestShop.bootOpened).setup()
        openTab(controller.get(), R.id.navigation_explore)
        // After recreate, controller.get() returns the new activity, so views are looked up again
        // from it below.
        controller.recreate()
        val activity = controller.get()
        val sections = activity.findViewById<RecyclerView>(R.id.v4_categories_recycler)
        TestShop.waitFor("the categories after the rotation") { (sections.adapter?.itemCount ?: 0) > 0 && shows(sections) }
        (sections.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(sections.adapter!!.itemCount - 1, 0)
        idle()
        assertTrue(sections.canScrollVertically(-1))
        // Taps the already selected tab a second time.
        openTab(activity, R.id.navigation_explore)
        // Draws frames on each poll until the list can no longer scroll up, which means it is at
        // its top.
        TestShop.waitFor("the categories back at their top") { TestShop.frames(activity); !sections.canScrollVertically(-1) }
    }

    @Test
    fun fromTheStartChainPagesRouteAndAlertsShow() {
        TestShop.signIn()
        val home = start()
        // The service alert of the stores the start chain resolved shows over the home page.
        val alert = { home.supportFragmentManager.findFragmentByTag(ServiceAlertsFragment::class.java.name)?.view }
        TestShop.waitFor("service alert") { alert()?.isShown == true && TestShop.shownTexts(home).any { it.contains("delayed by weather") } }
        // It stands on its own ground above the page, which it pushes down.
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        // The alert needs a background, and its bottom must be at or above the page's top. An
        // alert at y 100 that is 80 high ends at 180 and passes when the page starts at 180 or
        // lower.
        assertTrue(alert()!!.background != null && top(alert()!!) + alert()!!.height <= top(home.findViewById(R.id.main_constraint_layout)))
        // Checks the content-page and brand-page ids the start chain is expected to have loaded.
        assertTrue("the start chain's content page and override ids", App.getInstance().isContentPage(33) && App.getInstance().isBrandPage(6))
        // The home gifting banner routes to the gifting page.
        TestShop.tap(onHome(home, "the gifting banner") { it.findViewById(R.id.card_gifting) })
        // The banner is expected to start a screen whose destination extra is GIFTING.
        assertEquals(NavTools.DeepIntent.GIFTING, started(home).getSerializableExtra(NavTools.EXTRA_INTENT_DESTINATION))
        // A top category with a shelf page (the start chain's available shelves): its tile opens that page.
        TestShop.tap(onHome(home, "the wine tile") { it.findViewById(R.id.v4_home_topcat_wine) })
        TestShop.waitFor("wine's shelf page") { frame(home) is ShelvesFragment && TestShop.shownTexts(home).contains("Wine night") }
        // Goes back to home before the next tile is searched for in the feed.
        home.onBackPressed()
        // A collection that is a content page (Bubbly, c33) opens as one.
        TestShop.tap(onHome(home, "the Bubbly collection") { feed ->
            views(feed).firstOrNull { it.id == R.id.card_collection && (it.findViewById<TextView>(R.id.card_collection_title).text == "Bubbly") }
                ?.findViewById(R.id.card_collection_image_overlay)
        })
        // The collection is expected to open as a ContentPageFragment showing the collection's
        // text.
        TestShop.waitFor("the content page") {
            frame(home) is ContentPageFragment && TestShop.shownTexts(home).any { it.contains("From crisp brut to toasty vintage bottles.") }
        }
        home.onBackPressed()
        // A product of Top Picks: the product page shows no status alert, so the alert goes.
        TestShop.tap(onHome(home, "Old Barrel Kentucky Bourbon's card") { tappable(it, "Old Barrel Kentucky Bourbon") })
        // The wait also passes when the alert fragment is gone, since a null view makes the
        // isShown check not equal to true.
        TestShop.waitFor("the product page without the alert") { frame(home) is ProductDetailFragment && alert()?.isShown != true }
        // Its brand has an enhanced page (an override id): the brand link opens it.
        val brandLink = frame(home)!!.requireView().findViewById<View>(R.id.view_by_brand_link)
        TestShop.waitFor("the brand link") { brandLink.isShown }
        // Settles the layout before scrolling the brand link into view, so the tap lands on a
        // laid-out view.
        TestShop.settle()
        TestShop.scrollTo(brandLink)
        TestShop.tap(brandLink)
        TestShop.waitFor("the brand page") {
            frame(home) is BrandPageFragment && TestShop.shownTexts(home).any { it.contains("Distilled in small batches since 1952.") }
        }
        // Back home the alert shows again, and its dismiss button takes it away.
        home.onBackPressed()
        // The first back must return to a resumed product page; the second then returns home.
        TestShop.waitFor("the product page again") { (frame(home) as? ProductDetailFragment)?.isResumed == true }
        home.onBackPressed()
        TestShop.waitFor("the alert back on home") { alert()?.let { shows(it) } == true }
        TestShop.tap(alert()!!.findViewById(R.id.service_alert_dismiss))
        // Dismissing removes the alert fragment, so its lookup turns null.
        TestShop.waitFor("the alert dismissed") { alert() == null }
    }

    @Test
    fun savedItemsAndPastPurchasesShowForASignedInUser() {
        TestShop.signIn()
        // an order placed at an earlier visit
        ShopBackend.setPaymentsApproved(true)
        TestShop.call("POST", "checkout", """{"items":[{"item_id":10011101,"quantity":6}]}""")
        val saved = names("user/1/favorites")
        val bought = names("user/1/purchased_items")
        val activity = start()
        openTab(activity, R.id.navigation_favorites)
        // Every saved name must be a shown title; an empty saved list passes at once.
        TestShop.waitFor("saved items") { titles(activity, activity.findViewById(R.id.v4_saved_items_product_recycler)).containsAll(saved) }
        // The favorites strip's second tab holds past purchases.
        openPage(activity, R.id.v4_favorites_tabs, 1)
        TestShop.waitFor("past purchases") { titles(activity, activity.findViewById(R.id.v4_past_purchases_product_recycler)).containsAll(bought) }
    }

    @Test
    fun eachAccountEntryOpensItsScreen() {
        TestShop.signIn()
        val activity = start()
        openTab(activity, R.id.navigation_account)
        // Maps each entry to the expected end of the started class name. endsWith lets a full name
        // and a short one both match, and two entries expect the same web view screen. mapOf keeps
        // this order when looping.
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
            // Each entry is scrolled into view before its tap.
            TestShop.scrollTo(activity.findViewById(id))
            TestShop.tap(activity.findViewById<View>(id))
            var started: Intent? = null
            // Taking the Intent removes it from the shadow, so the next entry reads only its own
            // started screen.
            TestShop.waitFor(screen) { started = shadowOf(activity).nextStartedActivity; started != null }
            // The message shows both the expected screen and the started class.
            assertTrue("$screen: ${started?.component?.className}", started!!.component!!.className.endsWith(screen))
        }
        // My orders opens inside the main screen as a page, not as a started activity.
        TestShop.scrollTo(activity.findViewById(R.id.v4_account_my_orders))
        TestShop.tap(activity.findViewById<View>(R.id.v4_account_my_orders))
        TestShop.waitFor("order history") { frame(activity) is OrderHistoryFragment }
    }

    /** The search tab's barcode button opens the scanner (the camera allowed at the system's prompt). */
    private fun openScanner(activity: MainActivity): Pair<Intent, BarcodeScannerActivity> {
        // CAMERA is granted on the application's shadow before the tap, so the scanner starts
        // without a prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        openTab(activity, R.id.navigation_search)
        TestShop.tap(activity.findViewById<View>(R.id.menu_barcode_scanner))
        // The started-for-result record is kept, so the scanner's result can be handed back with
        // it later.
        val scan = shadowOf(activity).nextStartedActivityForResult
        return scan.intent to Robolectric.buildActivity(BarcodeScannerActivity::class.java, scan.intent).setup().get()
    }

    @Test
    fun aKnownUpcOpensItsProduct() {
        TestShop.signIn()
        val activity = start()
        val (scan, scanner) = openScanner(activity)
        // the camera's decoder hands the code it read to the scanner
        scanner.searchUpc("012345000011")
        TestShop.waitFor("scan result") { scanner.isFinishing }
        val result = shadowOf(scanner)
        // The scanner's result code and Intent are delivered back to the main screen, which should
        // then open the product page.
        shadowOf(activity).receiveResult(scan, result.resultCode, result.resultIntent)
        TestShop.waitFor("product page") { frame(activity) is ProductDetailFragment }
    }

    @Test
    fun anUnknownUpcShowsNoMatchAndKeepsScanning() {
        TestShop.signIn()
        val (_, scanner) = openScanner(start())
        val status = scanner.findViewById<TextView>(ResourceIds.barcodeScannerStatus)
        scanner.searchUpc("999999999999")
        // An unknown code must show the no-match text in the scanner's status view.
        TestShop.waitFor("no match") { status.text == scanner.getString(R.string.barcode_scanner_no_match) }
        // The scanner stays open after no match.
        assertTrue(!scanner.isFinishing)
    }

    @Test
    fun theSearchTabsVoiceCardShowsAHintAndItsHelp() {
        TestShop.signIn()
        val activity = start()
        openTab(activity, R.id.navigation_search)
        val card = activity.findViewById<View>(R.id.v4_search_voice_card)
        assertTrue(shows(card))
        TestShop.tap(card)
        // A lambda, so the snackbar text is looked up again on each poll, since the snackbar is
        // created only after the tap.
        val hint = { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        TestShop.waitFor("the spoken-request hint") { hint()?.let { shows(it) && it.text.isNotEmpty() } == true }
        TestShop.tap(activity.findViewById<View>(R.id.v4_search_voice_help))
        assertEquals(VoysisInfoActivity::class.java.name, started(activity).component?.className)
    }

    @Test
    fun backOnTheSearchTabFirstHidesTheSuggestions() {
        TestShop.signIn()
        val activity = start()
        openTab(activity, R.id.navigation_search)
        activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview).setQuery("vodka", false)
        val panel = activity.findViewById<View>(R.id.relative_search_results)
        TestShop.waitFor("suggestions panel") { panel.visibility == View.VISIBLE }
        // The first back only hides the suggestions and stays on the search page; the second back
        // goes to the home page.
        activity.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertTrue(frame(activity) is com.zennetra.Zennetra.activities.main.tabs.RootSearchFragment)
        activity.onBackPressed()
        idle()
        assertTrue(frame(activity) is com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment)
    }
}
