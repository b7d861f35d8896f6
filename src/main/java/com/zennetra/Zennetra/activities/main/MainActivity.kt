/*
 * The main screen of the app. It holds five tab root fragments in a FragNavController that follows
 * the bottom navigation bar, and it switches the toolbar between address, title, search and
 * account layouts. It also routes launch and deep-link intents to a tab, a pushed fragment or
 * another activity. Fragments call its public methods to push screens or to ask locationPresenter
 * for data, and Otto @Subscribe handlers bring back cart, search, service-alert, add-on and
 * in-app-message events. Search suggestions are delayed by a Timer until typing pauses, and
 * service alerts are fetched again every 60 seconds while the activity is resumed. onCreate builds
 * the fragments before it routes the launch intent, because routing uses navController and the
 * root fragment fields.
 */
package com.zennetra.Zennetra.activities.main

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.viewtooltip.ViewTooltip
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.ZennetraApiClient
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.addonitems.AddOnItemsActivity
import com.zennetra.Zennetra.activities.address.AddressSwitcherActivity
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.activities.invite.ReferralActivity
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.activities.main.tabs.BrandPageFragment
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment
import com.zennetra.Zennetra.activities.main.tabs.ContentPageFragment
import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment
import com.zennetra.Zennetra.activities.main.tabs.RecsFragment
import com.zennetra.Zennetra.activities.main.tabs.RootAccountFragment
import com.zennetra.Zennetra.activities.main.tabs.RootFavoritesFragment
import com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment
import com.zennetra.Zennetra.activities.main.tabs.RootSearchFragment
import com.zennetra.Zennetra.activities.main.tabs.RootShopFragment
import com.zennetra.Zennetra.activities.main.browse.ShelvesFragment
import com.zennetra.Zennetra.activities.main.tabs.FacetFragment
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity
import com.zennetra.Zennetra.activities.product.ProductDetailFragment
import com.zennetra.Zennetra.adapters.FacetExpandableListAdapter
import com.zennetra.Zennetra.adapters.SearchResultsAdapter
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.analytics.AnalyticsLogger
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.events.CartResponseEvent
import com.zennetra.Zennetra.events.SearchResultsEvent
import com.zennetra.Zennetra.events.ServiceAlertEvent
import com.zennetra.Zennetra.events.ShowAddOnsEvent
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogModel
import com.zennetra.Zennetra.model.Collection
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetIntent
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.RecentSearch
import com.zennetra.Zennetra.model.Sort
import com.zennetra.Zennetra.model.StoreOrder
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.ZennetraLabs
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.NavTools.DeepIntent
import com.zennetra.Zennetra.util.OrderSupportTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.SearchTools
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.VoysisTools
import com.zennetra.Zennetra.servicealerts.ServiceAlertsFragment
import com.voysis.model.response.StreamResponse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.squareup.otto.Subscribe
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity(), BaseFragment.FragmentNavigation, FragNavController.TransactionListener {

    /**
     * setToolbarMode applies these modes. Each mode decides which of the title, search view and
     * address bar is visible, which menu items show, and whether the bottom bar shows.
     * TITLE_NO_BOTTOMBAR is TITLE with the bottom bar hidden. SEARCH is the only mode that sets
     * the toolbar insets to zero and always hides the Up arrow.
     */
    enum class ToolbarMode {
        ADDRESS,
        TITLE,
        TITLE_NO_BOTTOMBAR,
        SEARCH,
        ACCOUNT
    }

    /**
     * The fully qualified class name. getLogTag exposes it to the inner task and runnables that
     * log.
     */
    private val logTag = MainActivity::class.java.name

    /** The data source of the tab fragments (BaseActivity.locationPresenter). */
    val zennetraService: ZennetraApiClient get() = locationPresenter

    /**
     * Each view is looked up on first access, and a lazy keeps that first result for the life of
     * the activity. None of them may be read before setContentView in onCreate, or the early
     * lookup result would be the one kept.
     */
    private val button_ga_formatting by lazy { findViewById<Button>(R.id.button_ga_formatting) }
    private val debug_btn_toggle_zendesk by lazy { findViewById<Button>(R.id.debug_btn_toggle_zendesk) }
    private val drawer_facets by lazy { findViewById<DrawerLayout>(R.id.drawer_facets) }
    private val facet_apply by lazy { findViewById<Button>(R.id.facet_apply) }
    private val facet_list by lazy { findViewById<ExpandableListView>(R.id.facet_list) }
    private val facet_reset by lazy { findViewById<Button>(R.id.facet_reset) }
    private val labs_container by lazy { findViewById<LinearLayout>(R.id.labs_container) }
    private val main_constraint_layout by lazy { findViewById<View>(R.id.main_constraint_layout) }
    private val main_toolbar by lazy { findViewById<Toolbar>(R.id.main_toolbar) }
    private val navigation_bottom by lazy { findViewById<BottomNavigationView>(R.id.navigation_bottom) }
    private val progress_bar_top by lazy { findViewById<View>(R.id.progress_bar_top) }
    private val recyclerview_search_results by lazy { findViewById<RecyclerView>(R.id.recyclerview_search_results) }
    private val relative_search_results by lazy { findViewById<View>(R.id.relative_search_results) }
    private val spinner_sort by lazy { findViewById<Spinner>(R.id.spinner_sort) }
    private val spinner_staging by lazy { findViewById<Spinner>(R.id.spinner_staging) }
    private val toolbar_address_bar by lazy { findViewById<View>(R.id.toolbar_address_bar) }
    private val toolbar_address_label by lazy { findViewById<TextView>(R.id.toolbar_address_label) }
    private val toolbar_delivery_label by lazy { findViewById<TextView>(R.id.toolbar_delivery_label) }
    private val toolbar_searchview by lazy { findViewById<SearchView>(R.id.toolbar_searchview) }
    private val toolbar_title by lazy { findViewById<TextView>(R.id.toolbar_title) }
    /**
     * These are indices into the rootFragments list that setupFragments builds, in its order: home
     * 0, search 1, shop 2, favorites 3, account 4. selectTab and the navigation listeners pass
     * them to switchTab, so they must stay in step with the order of fragmentArray.
     */
    private var homeTab = 0
    private val searchTab = 1
    private val shopTab = 2
    private val favoritesTab = 3
    private val accountTab = 4

    // view elements
    private var optionsMenu: Menu? = null

    /**
     * Both stay null until onCreateOptionsMenu runs setupCartMenu, so counter updates made before
     * the menu exists have no effect.
     */
    private var cartMenuItem: MenuItem? = null
    private var cartCountView: TextView? = null
    /**
     * The last requested mode. onCreateOptionsMenu applies it again, because the menu items that
     * setToolbarMode shows and hides only exist once the menu has been inflated.
     */
    private var toolbarMode = ToolbarMode.ADDRESS

    // data elements
    private var sortOptions: List<Sort.Option> = ArrayList()
    private var sortAdapter: ArrayAdapter<Sort.Option>? = null

    /**
     * The catalog model that the facet drawer edits. loadFacets replaces it with each new model,
     * resetFacets swaps it for an empty model, and applyFacets and resetFacets send it with
     * requestCatalog.
     */
    private var facetAdapter: FacetExpandableListAdapter? = null
    private var facetCatalog = CatalogModel()
    /**
     * Passed unchanged into every ProductDetailFragment that openProductPage creates.
     */
    private var storeId = -1

    // background tasks
    private var refreshHandler: Handler? = null
    /**
     * Built again on each onResume. It posts itself again every 60000 ms (60 seconds) to fetch
     * service alerts, until onPause removes it from the handler.
     */
    private var refreshRunnable: Runnable? = null
    /**
     * Fragments set this through ignoreServiceAlert(). While it is true, showServiceAlert always
     * dismisses the alert instead of showing it.
     */
    private var ignoreServiceAlert = false
    // Set when the gift banner of the Send Gift page is closed, so the banner stays closed while this activity lives.
    var isGiftBannerDismissed = false
    /**
     * Keyed by screen name. A null value records that a screen has no takeover banner, which is
     * different from a screen that has no key at all.
     */
    private val takeoverBanners = HashMap<String, Banner?>()

    // search suggestions
    private var searchResultsAdapter: SearchResultsAdapter? = null
    /**
     * The Timer that delays suggestion requests. restartSearchTimer replaces it on each keystroke,
     * because a cancelled Timer cannot schedule again, and onStop cancels it.
     */
    private var searchTimer: Timer? = Timer()
    private var searchTimerTask: TimerTask? = null
    /**
     * The latest search text. The timer task reads it when it fires, not when it is scheduled, so
     * suggestions are asked for the text that is current 500 ms after the last change.
     */
    private var searchQuery: String? = null

    // nav tab management
    private var navController: FragNavController? = null

    /**
     * Assigned in setupFragments. openAddressTab, openBilling, openSettings, openDeals, openShop
     * and the goTo* methods call into them, so none of those may run before onCreate has called
     * setupFragments.
     */
    private lateinit var homeFragment: BaseFragment
    private lateinit var searchFragment: RootSearchFragment
    private lateinit var shopFragment: RootShopFragment
    private lateinit var favoritesFragment: RootFavoritesFragment
    private lateinit var accountFragment: RootAccountFragment

    /**
     * The spinner shows the entries of R.array.stagings_array with the stored staging selected. It
     * also sets the GA logging button label from the stored flag and refreshes the Zendesk debug
     * label.
     */
    private fun setupStagingSpinner() {
        // add Staging Switch button
        val stagingArray = resources.getStringArray(R.array.stagings_array).toList()

        spinner_staging?.adapter = StagingAdapter(activityContext, R.layout.spinner_base, stagingArray)
        // The listeners are removed before setSelection and attached again after it. Restoring the
        // saved staging therefore cannot reach StagingSelectListener, which would clear user data
        // and restart the app.
        spinner_staging?.onItemSelectedListener = null
        spinner_staging?.setOnTouchListener(null)
        val stagingId: Int = com.zennetra.Zennetra.util.getCurrentValidStaging()
        // Stored staging ids count from one while spinner rows count from zero, so staging id 3
        // selects row 2.
        spinner_staging?.setSelection(stagingId - 1)
        val stagingListener = StagingSelectListener()
        spinner_staging?.onItemSelectedListener = stagingListener
        spinner_staging?.setOnTouchListener(stagingListener)

        if (StorageTools.getGaFormatting()) {
            button_ga_formatting?.text = "Disable GA Logging"
        } else {
            button_ga_formatting?.text = "Enable GA Logging"
        }

        updateZendeskLabel()
    }

    /**
     * Creates new root fragments on every call. Their order in fragmentArray fixes the tab indices
     * used everywhere else, for example account must be the fifth entry because accountTab is 4.
     */
    private fun setupFragments(savedInstanceState: Bundle?) {
        homeFragment = RootHomeFragment.newInstance()
        searchFragment = RootSearchFragment.newInstance()
        shopFragment = RootShopFragment.newInstance()
        favoritesFragment = RootFavoritesFragment.newInstance()
        accountFragment = RootAccountFragment.newInstance()
        val fragmentArray: ArrayList<Fragment> = ArrayList(5)

        fragmentArray.add(homeFragment)
        fragmentArray.add(searchFragment)
        fragmentArray.add(shopFragment)
        fragmentArray.add(favoritesFragment)
        fragmentArray.add(accountFragment)

        // The controller swaps fragments inside main_frame_layout. With this activity as
        // transactionListener, every push, pop and tab switch reaches onFragmentTransaction or
        // onTabTransaction.
        navController = FragNavController(supportFragmentManager, R.id.main_frame_layout)
        navController?.transactionListener = this
        navController?.rootFragments = fragmentArray
        navController?.defaultTransactionOptions = FragNavTransactionOptions.newBuilder()
            .transition(4097)
            .build()
        // Starts on index 0. Passing savedInstanceState lets the controller restore its saved tab
        // stacks instead of starting fresh.
        navController?.initialize(0, savedInstanceState) // home fragment

        // Selecting an item switches the controller tab, and selecting the current item again
        // scrolls or clears its stack. selectTab relies on this, since it only sets the bar's
        // selected item.
        navigation_bottom?.setOnNavigationItemSelectedListener(navSelectListener)
        navigation_bottom?.setOnNavigationItemReselectedListener(navReselectListener)
    }

    /**
     * Persisted deep links take priority. When one carries extras or data it is cleared and
     * routed here in its place, and this intent's own extras are ignored.
     */
    private fun handleLaunchIntent(intent: Intent) {
        val app = App.get()
        val persistedDeeplink: Intent? = app.persistedIntent

        // The current intent is routed when nothing is persisted, or when the persisted intent has
        // neither extras nor data. A persisted intent with no extras and no data is neither routed
        // nor cleared, and stays in App.
        if (null == persistedDeeplink || persistedDeeplink.extras == null && persistedDeeplink.data == null) {
            // if it's not an external deep link, let's handle any internal state
            if (intent.extras != null) {
                Log.d(logTag, "Intent captured: ${intent.extras}")

                val extras: Bundle? = intent.extras
                // The destination is a serialized DeepIntent. When it is missing nothing is
                // routed, but the attempted-favorite check further down still runs for this
                // intent.
                val whereTo = extras?.getSerializable(NavTools.EXTRA_INTENT_DESTINATION) as DeepIntent?

                if (whereTo != null) {
                    when (whereTo) {
                        DeepIntent.PRODUCT -> {
                            // A product link needs a catalog item id. A value of -1, whether
                            // missing or sent, opens nothing, while the name, variant and
                            // show-reviews flag are optional.
                            if (intent.hasExtra(NavTools.EXTRA_CATALOG_ITEM_ID)) {
                                val catalogItemId = intent.getIntExtra(NavTools.EXTRA_CATALOG_ITEM_ID, -1)
                                val name = intent.getStringExtra(NavTools.EXTRA_CATALOG_ITEM_NAME)
                                val variantId = intent.getIntExtra(NavTools.EXTRA_VARIANT_ITEM_ID, -1)
                                val openReviews = intent.getBooleanExtra(NavTools.EXTRA_SHOW_PRODUCT_REVIEWS, false)

                                if (catalogItemId != -1) {
                                    openProductPage(catalogItemId, name, null, variantId, openReviews = openReviews)
                                }
                            }
                        }

                        DeepIntent.BILLING -> openBilling()

                        DeepIntent.SETTINGS -> openSettings()

                        DeepIntent.INVITE -> openReferral()

                        DeepIntent.CART -> openCart()

                        // The gifting link opens the content page with key "gift" and catalog id
                        // -1.
                        DeepIntent.GIFTING -> openContentPage("gift", -1)

                        DeepIntent.ADDRESS -> openAddressTab()

                        DeepIntent.BROWSE -> {
                            browseFacetIntents(
                                intent.getParcelableArrayListExtra(CatalogTools.SELECTED_FACETS),
                                UITools.Content.BROWSE
                            )
                        }

                        DeepIntent.SEARCH -> {
                            // open Search and fill in with facetIntent list
                            val facetIntents: ArrayList<FacetIntent?>? =
                                intent.getParcelableArrayListExtra(CatalogTools.SELECTED_FACETS)

                            // Only the first facet intent becomes the preset text in the search
                            // box. The whole list is then browsed as SEARCH content, which
                            // routeFacetSearch always sends to a BrowseFragment. An empty list
                            // only opens the search tab.
                            if (Tools.notEmpty(facetIntents)) {
                                val presetQuery = CatalogTools.getQueryIntent(listOfNotNull(facetIntents!!.first()))

                                if (Tools.notEmpty(presetQuery)) {
                                    searchFor(presetQuery)
                                }

                                browseFacetIntents(facetIntents, UITools.Content.SEARCH)
                            } else {
                                openSearchTab()
                            }
                        }

                        DeepIntent.LAUNCH -> Log.d(logTag, "Launch intent captured")
                        DeepIntent.HOME -> openHomeTab()
                        DeepIntent.SHOP -> openShopTab()
                        DeepIntent.FAVORITES -> openFavoritesTab()

                        DeepIntent.UNHANDLED_URI -> {
                            // A missing URI becomes an empty string. The custom-tab flag chooses
                            // between NavTools.openCustomTab and openWebPage.
                            val original: String = intent.getStringExtra(NavTools.EXTRA_UNKNOWN_URI) ?: ""

                            val sendToWeb: Boolean = intent.getBooleanExtra(NavTools.EXTRA_USE_CUSTOM_TAB, false)

                            if (sendToWeb) {
                                NavTools.openCustomTab(this, original)
                            } else {
                                NavTools.openWebPage(this, original, false, false)
                            }
                        }

                        DeepIntent.CATEGORIES -> openShop()
                        DeepIntent.DEALS -> openDeals()
                        DeepIntent.PROFILE -> openAccountTab()
                        DeepIntent.ORDER_SUPPORT -> {
                            OrderSupportTools.contactSupport(
                                this,
                                OrderSupportTools.OPT,
                                intent.getStringExtra(NavTools.EXTRA_SUPPORT_ORDER_ID),
                                zennetraAPI = zennetraApi
                            )
                        }
                        DeepIntent.SUPPORT -> OrderSupportTools.contactSupport(this, zennetraAPI = zennetraApi)
                        DeepIntent.ORDERS -> {
                            // With an order id, that order is opened directly, with -1 if the
                            // extra holds no int. Without one, order history opens with every
                            // status.
                            if (intent.hasExtra(NavTools.EXTRA_ORDERS_ID)) {
                                OrderSupportTools.goToOrder(this, intent.getIntExtra(NavTools.EXTRA_ORDERS_ID, -1))
                            } else {
                                // default to recent orders deep link info
                                openOrderHistory(OrderTools.ORDER_STATUSES_ALL)
                            }
                        }

                        DeepIntent.ORDER_REVIEWS -> loadReviewPrompts()

                        DeepIntent.VIEW_ALL -> {
                            val facetIntents = intent.getParcelableArrayListExtra<FacetIntent>(CatalogTools.SELECTED_FACETS)

                            // openViewAll only acts on lists of one or two entries, so other
                            // lengths are dropped there.
                            if (Tools.notEmpty(facetIntents) && facetIntents != null) {
                                openViewAll(facetIntents)
                            }
                        }

                        else -> {
                        }
                    }
                }

                // After any routing, a favorite that was attempted before login is added once the
                // user is logged in. Both extras must be present and readable, and a snackbar then
                // confirms it with the item's name, which must be non-null.
                if (null != intent.extras && App.get().isLoggedIn()) {
                    if (intent.hasExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE) &&
                        intent.hasExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE)
                    ) {
                        val catalogItem = intent.extras?.getParcelable<CatalogItem>(NavTools.EXTRA_ATTEMPTED_FAVORITE)
                        val contentType = intent.extras?.getSerializable(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE) as UITools.Content?

                        if (catalogItem != null && contentType != null) {
                            App.get().addFavorite(
                                this,
                                catalogItem,
                                contentType
                            )
                            UITools.zennetraSnack(
                                main_constraint_layout,
                                catalogItem.name!! + " added to Favorites",
                                Snackbar.LENGTH_SHORT
                            )
                        }
                    }
                }
            }
        } else {
            // Cleared before routing, so the same deep link cannot be replayed on the next launch
            // or new intent. Its screen is this one, so it is routed here, not started again.
            App.get().persistedIntent = null
            // persistedIntent was set to null just above, so this nested call takes the first
            // branch and the recursion goes only one level deep.
            handleLaunchIntent(persistedDeeplink)
        }
    }

    /**
     * Anchored below the centre of the toolbar. onCreate shows it once per install using a stored
     * callout flag, and a long press on the address bar shows it again at any time.
     */
    private fun showToolbarTooltip() {
        UITools.createToolTip(
            this, main_toolbar, ViewTooltip.ALIGN.CENTER, ViewTooltip.Position.BOTTOM,
            getString(R.string.tip_toolbar)
        )
    }

    /**
     * Setting empty text without submitting fires onQueryTextChange with "". That clears the
     * suggestion list, hides the panel and empties searchQuery.
     */
    fun clearSearchQuery() {
        toolbar_searchview?.setQuery("", false)
    }

    /*
    Starts Barcode Scanner activity.
     */
    fun startBarcodeScanner() {
        // When the permission is missing, hasCameraPermission asks for it and this returns.
        // onRequestPermissionsResult calls this method again once the user grants it. The result
        // comes back under request code 22 in onActivityResult.
        if (hasCameraPermission()) {
            Analytics.trackBarcodeScannerOpened(this)

            val intent = Intent(this, BarcodeScannerActivity::class.java)
            startActivityForResult(intent, 22)
        }
    }

    /*
    Check for camera permission and request permission if it isn't granted yet.
     */
    @TargetApi(23)
    protected fun hasCameraPermission(): Boolean {
        // Returns false right after asking, since the user's answer arrives later in
        // onRequestPermissionsResult under request code 44.
        val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            44
        )

        return false
    }

    /**
     * The adapter starts empty, and onSearchResultsReturned fills it. The searchable info comes
     * from this activity's own component.
     */
    private fun setupSearchResults() {
        searchResultsAdapter = SearchResultsAdapter(ArrayList(), this)
        recyclerview_search_results?.layoutManager = LinearLayoutManager(this)
        recyclerview_search_results?.adapter = searchResultsAdapter

        // Get the SearchView and set the searchable configuration
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?

        // Assumes current activity is the searchable activity
        searchManager?.let {
            toolbar_searchview?.setSearchableInfo(it.getSearchableInfo(componentName))
        }

        // Each edit is stored in searchQuery. Empty text clears results and hides the panel. Any
        // other text shows the panel and starts the 500 ms wait again. For example, typing "ipa"
        // quickly restarts the wait three times and sends one request for "ipa" half a second
        // after the last key.
        toolbar_searchview?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText

                if (newText.isEmpty()) {
                    searchResultsAdapter!!.clearResults()

                    setSuggestionsVisible(false)
                } else {
                    setSuggestionsVisible(true)

                    restartSearchTimer()
                }

                return true
            }

            // A submit goes through submitSearch, which browses the query and then clears the box.
            override fun onQueryTextSubmit(query: String): Boolean {
                submitSearch(query)

                return true
            }
        })

        // The bottom bar is hidden while the search view has focus and returns when focus leaves.
        toolbar_searchview?.setOnQueryTextFocusChangeListener { _, hasFocus ->
            setBottomBarVisible(!hasFocus)
        }
    }

    private fun trackFacetChange(currentFacets: List<Facet>, trigger: Analytics.FacetTrigger, newFacets: List<Facet>?) {
        Analytics.trackFacetChange(this, currentFacets, trigger, newFacets)
    }

    /**
     * Only acts when the current frame is a BrowseFragment. It copies the drawer adapter's facets
     * into facetCatalog, shows loading and requests the catalog for that fragment with pageSize 1.
     * The drawer closes in every case, even when nothing was applied.
     */
    fun applyFacets() {
        if (navController!!.currentFrame is BrowseFragment) {
            val fragment = navController!!.currentFrame as BrowseFragment?

            val listAdapter = facet_list?.expandableListAdapter as FacetExpandableListAdapter
            val categoryMajor = fragment?.getTopCat()

            this.facetCatalog.facets = listAdapter.facets

            // Only top categories 1 to 5 add a cid facet. For example, category 3 adds
            // Facet("cid", "3"), while 0, 6 or null add nothing.
            if (null != categoryMajor && categoryMajor > 0 && categoryMajor <= 5) {
                this.facetCatalog.addVarFacets(Facet("cid", categoryMajor.toString()))
            }

            fragment?.showLoading(true)
            fragment?.let { requestCatalog(it, this.facetCatalog, 1) }

            trackFacetChange(listAdapter.facets, Analytics.FacetTrigger.APPLIED, facetCatalog.facets)
        }

        closeDrawer()
    }

    /**
     * Switches the toolbar to ADDRESS first, then routes a one-facet query through
     * routeFacetSearch.
     */
    fun browseByFacet(selectedFacet: Facet, contentType: UITools.Content) {
        setToolbarMode(ToolbarMode.ADDRESS)

        val facetQuery: ArrayList<Facet> = ArrayList()
        facetQuery.add(selectedFacet)

        routeFacetSearch(facetQuery, contentType)
    }

    /**
     * Turns deep-link facet intents into facets. Key "p" becomes a min-max range facet, and every
     * other key becomes a key-value facet. Null entries are skipped and an empty result routes
     * nothing. For example, [p 10 to 20, cid 4] gives two facets, which always route to BROWSE.
     */
    fun browseFacetIntents(facetIntents: ArrayList<FacetIntent?>?, contentType: UITools.Content) {
        val facetQuery: ArrayList<Facet> = ArrayList()

        if (null != facetIntents) {
            for (intent in facetIntents) {
                if (intent != null) {
                    if (intent.key == "p") {
                        facetQuery.add(Facet(intent.key, intent.min, intent.max))
                    } else {
                        facetQuery.add(Facet(intent.key, intent.value))
                    }
                }
            }
        }

        if (Tools.notEmpty(facetQuery)) {
            routeFacetSearch(facetQuery, contentType)
        }
    }

    fun openViewAll(facetIntents: ArrayList<FacetIntent>) {
        // With one entry, its value is parsed as a cid id, and a non-numeric value throws. With
        // two entries, the cid entry's id opens the "Regions" facet page with key "r", and nothing
        // opens if there is no cid entry. Any other list size does nothing.
        when (facetIntents.size) {
            1 -> {
                val fId = Integer.parseInt(facetIntents[0].value)

                pushFragment(FacetFragment.newInstance(key = "cid", id = fId))
            }
            2 -> {

                val carouselsPage: FacetIntent? = facetIntents.find { fi -> fi.key.equals("cid") }

                val viewAllId: Int? = if (null != carouselsPage?.value) Integer.parseInt(carouselsPage?.value) else null

                viewAllId?.let { pushFragment(FacetFragment.newInstance("Regions", "r", it)) }
            }
        }

    }

    /**
     * Shows Up whenever the current frame is not a tab root. The service alert is checked again
     * because the new frame may forbid it.
     */
    override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType) {
        if (null != supportActionBar && navController != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(!navController!!.isRootFragment)
        }
        showServiceAlert()
    }

    /**
     * Same as onFragmentTransaction, except that SEARCH mode keeps the Up arrow hidden even on
     * pushed screens.
     */
    override fun onTabTransaction(fragment: Fragment?, index: Int) {
        if (null != supportActionBar && navController != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(!navController!!.isRootFragment && toolbarMode != ToolbarMode.SEARCH)
        }
        showServiceAlert()
    }

    /**
     * The activity reports no screen name of its own. Names used for analytics come from fragments
     * through getCurrentScreenName.
     */
    override fun getScreenName(): String {
        return ""
    }

    fun openAccountTab() {
        selectTab(accountTab)
    }

    fun openAddressTab() {
        // selectTab only sets the bottom bar's item, and the bar's listener switches the
        // controller tab. After that, the account fragment is told to show its addresses.
        openAccountTab()
        accountFragment.goToAddresses()
    }

    private fun openAddressSwitcher() {
        Analytics.trackAddressSwitcherOpened(this, getCurrentScreenName())

        val addressIntent = Intent(this, AddressSwitcherActivity::class.java)
        // Request code 11. onActivityResult refreshes the toolbar labels on any result, so a
        // changed address shows at once.
        startActivityForResult(addressIntent, 11)
    }

    fun openBilling() {
        openAccountTab()
        accountFragment.goToBilling()
    }

    private fun openCart() {
        Analytics.trackCartOpened(this, getCurrentScreenName())

        val intent = Intent(this, CartActivity::class.java)
        startActivity(intent)
    }

    fun openHomeTab() {
        selectTab(homeTab)
    }

    fun openOrderSummary(order: Order) {
        Analytics.trackOrderSummaryOpened(this)

        val intent = Intent(this, OrderSummaryActivity::class.java)
        intent.putExtra(NavTools.EXTRA_ORDER_ID, order.orderId)
        // The false flag marks this summary as opened outside the checkout flow.
        intent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, false)
        startActivity(intent)

    }

    fun openRecommendations(catalogItemId: Int) {
        // -1 pushes general recommendations. Any other id pushes recommendations for that catalog
        // item.
        if (catalogItemId == -1) {
            pushFragment(RecsFragment.newInstance())
        } else {
            pushFragment(RecsFragment.newInstance(catalogItemId))
        }
    }

    fun openReviewForItem(catalogItem: CatalogItem) {
        openReviews(catalogItems = listOf(catalogItem))
    }

    fun openEditReview(userReview: ReviewTools.UserReview) {
        Analytics.trackReviewsOpened(this, getCurrentScreenName(), -1)

        val intent = Intent(this, ReviewsActivity::class.java)
        intent.putExtra(NavTools.EXTRA_EDIT_REVIEW, userReview)
        startActivity(intent)
    }

    fun openReviews(storeOrders: List<StoreOrder>? = null, catalogItems: List<CatalogItem>? = null) {
        // The analytics order id is the first store order's id, or -1 when there are no store
        // orders. Each list becomes an array extra only when it is non-null.
        val orderId = storeOrders?.firstOrNull()?.orderId ?: -1

        Analytics.trackReviewsOpened(this, getCurrentScreenName(), orderId)

        val intent = Intent(this, ReviewsActivity::class.java)
        if (null != storeOrders) intent.putExtra(NavTools.EXTRA_STORE_ORDER, storeOrders.toTypedArray())

        if (null != catalogItems) intent.putExtra(NavTools.EXTRA_CATALOG_ITEMS, catalogItems.toTypedArray())

        startActivity(intent)
    }

    fun openOrderHistory(orderStatuses: IntArray) {
        val fragment = OrderHistoryFragment.newInstance(orderStatuses)
        pushFragment(fragment)
    }

    fun browseByState() {
        // Browses by the state of the saved address as facet "sta". Without a saved address it
        // does nothing.
        val state = App.get().address

        if (null != state) {
            val stateFacet = Facet("sta", "" + state.state)
            browseByFacet(stateFacet, UITools.Content.BROWSE)
        }
    }

    fun openProductFromPath(productPath: String?, catalogItemName: String?, imgUrl: String?, stages: Int = 0) {
        // productPath must not be null. When the path yields no facet intent, params stays -1 and
        // a toast reports the problem. A non-numeric facet value throws from Integer.valueOf
        // instead.
        val facetIntent = CatalogTools.getFacetIntentFromPath(productPath!!)
        val params: Int = if (facetIntent != null) Integer.valueOf(facetIntent.value) else -1

        if (params != -1) {
            openProductPage(params, catalogItemName, imgUrl, stages)
        } else {
            UITools.shortToast("Problem parsing product")
        }
    }

    @JvmOverloads
    fun openProductPage(
        productId: Int,
        catalogItemName: String? = "",
        imgUrl: String? = "",
        stages: Int? = 0,
        source: String? = null,
        openReviews: Boolean? = false
    ) {
        val fragment = ProductDetailFragment.newInstance("" + productId, catalogItemName, imgUrl, stages ?: -1, storeId, source, openReviews)
        pushFragment(fragment)
    }

    private fun fetchServiceAlerts() {
        Log.d(logTag, "call api for service alerts")

        // Results come back on the bus as ServiceAlertEvent, which onServiceAlertEvent turns into
        // showServiceAlert.
        locationPresenter?.fetchServiceAlerts()
    }

    private fun setMenuItemVisible(menuItemId: Int, visible: Boolean) {
        // Does nothing until onCreateOptionsMenu has stored optionsMenu, or when the id is not in
        // the menu.
        val menuItem: MenuItem? = optionsMenu?.findItem(menuItemId)
        menuItem?.isVisible = visible

        // Hiding the labs item also hides the labs toggles
        if (menuItem?.itemId == R.id.menu_labs && !visible) {
            toggleLabs(false)
        }
    }

    /**
     * GONE also removes the bar's layout space, so the content frame can use it.
     */
    fun setBottomBarVisible(show: Boolean) {
        navigation_bottom?.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setToolbarTitle(title: String) {
        toolbar_title?.text = title
    }

    fun setToolbarMode(mode: ToolbarMode) {
        toolbarMode = mode

        StorageTools.getDebugShown()

        // hide the item since its unselectable anyways
        setMenuItemVisible(R.id.menu_debug, false)

        // The same 72dp pixel count is used as the start and end content inset in every mode
        // except SEARCH, which uses 0 so the search view spans the toolbar.
        val offset = Tools.convertDpToPixels(72f, this)

        when (toolbarMode) {
            ToolbarMode.ADDRESS -> {
                setBottomBarVisible(true)

                if (null != supportActionBar && navController != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(!navController!!.isRootFragment)
                }

                setMenuItemVisible(R.id.menu_labs, false)
                setMenuItemVisible(R.id.menu_barcode_scanner, false)
                setMenuItemVisible(R.id.action_cart, true)

                toolbar_title?.visibility = View.GONE
                toolbar_searchview?.visibility = View.GONE
                toolbar_address_bar?.visibility = View.VISIBLE

                main_toolbar?.setContentInsetsAbsolute(offset, offset)
            }

            ToolbarMode.TITLE -> {
                setBottomBarVisible(true)

                if (null != supportActionBar && navController != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(!navController!!.isRootFragment)
                }

                setMenuItemVisible(R.id.menu_labs, false)
                setMenuItemVisible(R.id.menu_barcode_scanner, false)
                setMenuItemVisible(R.id.action_cart, true)

                toolbar_address_bar?.visibility = View.GONE
                toolbar_searchview?.visibility = View.GONE
                toolbar_title?.visibility = View.VISIBLE

                main_toolbar?.setContentInsetsAbsolute(offset, offset)
            }

            ToolbarMode.TITLE_NO_BOTTOMBAR -> {
                setBottomBarVisible(false)

                if (null != supportActionBar && navController != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(!navController!!.isRootFragment)
                }

                setMenuItemVisible(R.id.menu_labs, false)
                setMenuItemVisible(R.id.menu_barcode_scanner, false)
                setMenuItemVisible(R.id.action_cart, true)

                toolbar_address_bar?.visibility = View.GONE
                toolbar_searchview?.visibility = View.GONE
                toolbar_title?.visibility = View.VISIBLE

                main_toolbar?.setContentInsetsAbsolute(offset, offset)
            }

            ToolbarMode.SEARCH -> {
                setBottomBarVisible(true)

                if (null != supportActionBar && navController != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                }

                setMenuItemVisible(R.id.action_cart, false)
                setMenuItemVisible(R.id.menu_labs, false)
                setMenuItemVisible(R.id.menu_barcode_scanner, true)

                toolbar_address_bar?.visibility = View.GONE
                toolbar_title?.visibility = View.GONE
                toolbar_searchview?.visibility = View.VISIBLE

                main_toolbar?.setContentInsetsAbsolute(0, 0)
            }

            ToolbarMode.ACCOUNT -> {
                setBottomBarVisible(true)

                if (null != supportActionBar && navController != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(!navController!!.isRootFragment)
                }

                setMenuItemVisible(R.id.menu_barcode_scanner, false)

                // With the "enabled" labs experiment on, the account toolbar shows the labs item
                // in place of the cart.
                if (ZennetraLabs.isExperimentEnabled("enabled")) {
                    setMenuItemVisible(R.id.action_cart, false)
                    setMenuItemVisible(R.id.menu_labs, true)
                } else {
                    setMenuItemVisible(R.id.action_cart, true)
                    setMenuItemVisible(R.id.menu_labs, false)
                }

                toolbar_title?.visibility = View.GONE
                toolbar_searchview?.visibility = View.GONE
                toolbar_address_bar?.visibility = View.VISIBLE

                main_toolbar?.setContentInsetsAbsolute(offset, offset)
            }
        }
    }

    fun setSuggestionsVisible(visible: Boolean) {

        if (relative_search_results != null) {
            // The panel only shows when the current frame is the search tab's root, so it stays
            // hidden on screens pushed over search. navController must already be set up.
            val show: Boolean = navController!!.currentFrame is RootSearchFragment && visible

            relative_search_results?.visibility = if (show) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    @Subscribe
    fun cartEventResponse(cartResponseEvent: CartResponseEvent) {
        // Any cart change on the bus refreshes the toolbar counter.
        updateCartCounter()
    }

    fun reorder(order: Order) {
        // Adds every item of the order's store orders to the cart in one bulk call, then opens the
        // cart. An order with no items only shows a toast.
        if (Tools.notEmpty(order.orderItems)) {
            Analytics.trackReorder(this)

            App.get().cart.bulkAddToCart(this, OrderTools.cartItemsFromOrder(order.storeOrders))

            startActivity(Intent(this, CartActivity::class.java))
        } else {
            UITools.shortToast("Somehow, this order is empty")
        }
    }

    fun resetFacets() {
        // For a BrowseFragment, starts over from an empty CatalogModel that keeps only the
        // top-category cid facet, and requests the catalog again. The reset is tracked with the
        // drawer's facets when the drawer has an adapter. The drawer closes in every case.
        if (navController!!.currentFrame is BrowseFragment) {
            val fragment = navController?.currentFrame as BrowseFragment?
            val categoryMajor = fragment?.getTopCat()
            this.facetCatalog = CatalogModel()

            if (null != categoryMajor && categoryMajor > 0 && categoryMajor <= 5) {
                this.facetCatalog.addVarFacets(Facet("cid", categoryMajor.toString()))
            }

            if (fragment != null) {
                fragment.showLoading(true)

                requestCatalog(fragment, this.facetCatalog, 1)
            }

            if (facet_list?.expandableListAdapter != null) {
                val listAdapter = facet_list?.expandableListAdapter as FacetExpandableListAdapter
                trackFacetChange(listAdapter.facets, Analytics.FacetTrigger.RESET, null)
            } else {
                trackFacetChange(facetCatalog.facets, Analytics.FacetTrigger.RESET, null)
            }
        }

        closeDrawer()
    }

    fun requestCatalog(
        fragment: BaseFragment,
        model: CatalogModel?,
        pageSize: Int,
        isChainedSearch: Boolean = false)
    {
        // A null model is replaced by a new empty one. It is marked as loading before the
        // presenter gets it, and the presenter answers the given fragment.
        var catalogModel: CatalogModel? = model

        if (null == catalogModel) {
            catalogModel = CatalogModel()
        }

        catalogModel.setLoading(true)

        locationPresenter?.requestCatalog(catalogModel, pageSize, isChainedSearch, fragment)
    }

    fun requestStickyCatalog() {
        // Builds a model from the stored sticky facets and requests it with no fragment to answer.
        val model = CatalogModel()
        model.importStickyFacets()

        locationPresenter?.requestCatalog(model, 1, false, null)
    }

    fun hideOverlay(debugState: Boolean? = null) {
        // The top progress bar works as an overlay: onBackPressed hides it first when it is
        // visible.
        progress_bar_top?.visibility = View.GONE
    }

    /*
        Make sure our drawer is closed
     */
    fun closeDrawer() {
        drawer_facets?.closeDrawer(Gravity.RIGHT, true)
    }

    fun submitSearch(query: String) {
        // Saves the query as a recent search, tracks it, and browses Facet("q", query) as SEARCH,
        // which always pushes a BrowseFragment. The box is cleared last, after routing, because
        // clearing fires the text listener and empties searchQuery.
        searchQuery = query

        StorageTools.putRecentSearch(
            RecentSearch(
                RecentSearch.Type.QUERY,
                query,
                SearchTools.queryToUrl(query)
            )
        )
        Analytics.trackSearchSubmitted(this, query)

        browseByFacet(Facet("q", query), UITools.Content.SEARCH)

        clearSearchQuery()
    }

    /*
        Opens the facet drawer and fills it with the given model's facets.
     */
    fun showFacetDrawer(newModel: CatalogModel) {
        // The drawer opens in every case, but its facets are only refreshed when loadFacets has
        // already given facet_list an adapter.
        drawer_facets?.openDrawer(Gravity.RIGHT, true)

        val listAdapter = facet_list?.expandableListAdapter as FacetExpandableListAdapter?
        if (listAdapter != null) {
            listAdapter.setData(newModel.facets)
            listAdapter.notifyDataSetChanged()

            trackFacetChange(listAdapter.facets, Analytics.FacetTrigger.OPENED, null)
        }
    }

    fun loadOrders(fragment: BaseFragment, orderStatuses: IntArray, orderCount: Int) {
        // Passes a fixed 5 and orderCount to the presenter, which answers the given fragment.
        locationPresenter?.loadOrders(fragment, orderStatuses, 5, orderCount)
    }

    override fun onResume() {
        super.onResume()

        attachNavigator()

        // A new handler and runnable are made on every resume. The first fetch is posted at once,
        // and the runnable then posts itself every 60 seconds until onPause removes it.
        val handler = Handler()
        refreshHandler = handler
        refreshRunnable = Runnable {
            fetchServiceAlerts()

            Log.d(getLogTag(), "handler fired for service alerts")

            refreshRunnable?.let {
                refreshHandler!!.postDelayed(it, 60000L)
            }
        }
        handler.removeCallbacks(refreshRunnable!!)
        refreshHandler!!.post(refreshRunnable!!)

        // Labels are refreshed because the address or stores may have changed while the activity
        // was paused.
        updateToolbarLabels()

        UITools.checkForShippingDialog(this)

        // The cart menu is wired again when the options menu already exists, which also refreshes
        // the counter.
        this.optionsMenu?.let { setupCartMenu(this, it) }
    }

    override fun onPause() {
        super.onPause()

        detachNavigator()

        // Removing the runnable ends the polling loop, since only the runnable itself posts it
        // again.
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler!!.removeCallbacks(refreshRunnable!!)
        }

        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler!!.removeCallbacks(refreshRunnable!!)
        }
    }

    override fun onStop() {
        super.onStop()

        // A pending suggestion request is dropped when the activity stops. The next keystroke
        // creates a new Timer.
        searchTimerTask?.cancel()
        searchTimer?.cancel()
    }

    fun requestSuggestions(query: String?) {
        locationPresenter?.requestSuggestions(query)
    }

    fun updateToolbarLabels() {
        val store = App.get().store
        val stores = App.get().stores

        // The shipping label shows when the current store can ship, or when the known stores can
        // only ship. Every other case, including no store data, shows the delivery label.
        if ((null != store && store.canShip) ||
            ((null != stores && OrderTools.canOnlyShip(stores)))
        ) {
            toolbar_delivery_label?.text = getString(R.string.toolbar_shipping)
        } else {
            toolbar_delivery_label?.text = getString(R.string.toolbar_delivery)
        }

        // Address label prefers the saved label, falling back to the first address line
        val address = App.get().address

        // The address label prefers the saved label and falls back to address1. With no saved
        // address it shows "???".
        if (address != null) {
            if (!address.label.isNullOrEmpty()) {
                toolbar_address_label?.text = address.label
            } else {
                toolbar_address_label?.text = address.address1
            }
        } else {
            toolbar_address_label?.text = "???"
        }

        toolbar_address_label?.requestLayout()
    }

    /*
        Restarts the search timer used to require the user has actually paused before making a request.
     */
    private fun restartSearchTimer() {
        // A TimerTask can only be scheduled once, so a new task is made each time. The old Timer
        // is cancelled and replaced because a cancelled Timer throws when asked to schedule. The
        // loading indicator shows until onSearchResultsReturned hides it.
        setSearchLoadingVisible(true)

        if (null != searchTimerTask) searchTimerTask?.cancel()

        this.createSearchTimerTask()
        searchTimer!!.cancel()

        searchTimer = Timer()

        searchTimer!!.schedule(searchTimerTask, 500L)
    }

    override fun pushFragment(fragment: Fragment) {
        // The push waits 90 ms, and then FragmentPushTask runs. Its onPostExecute does the actual
        // push on the main thread.
        Tools.delayed(Runnable {
            FragmentPushTask().execute(fragment)
        }, 90L)
    }

    fun openFavoritesTab() {
        selectTab(favoritesTab)
    }

    fun openSearchTab() {
        selectTab(searchTab)
    }

    fun searchFor(preparedQuery: String?) {
        openSearchTab()

        // The text is set without submitting. The text listener then shows the panel and starts
        // the suggestion timer.
        if (preparedQuery != null && preparedQuery.isNotEmpty()) {
            toolbar_searchview?.setQuery(preparedQuery, false)
        }
    }

    fun openShopTab() {
        selectTab(shopTab)
    }

    fun openBrandPage(brandId: Int) {
        pushFragment(BrandPageFragment.newInstance(brandId))
    }

    fun openContentPage(key: String, catalogId: Int) {
        pushFragment(ContentPageFragment.newInstance(key, catalogId))
    }

    fun openSettings() {
        openAccountTab()
        accountFragment.goToNotifications()
    }

    fun openDeals() {
        openShopTab()
        shopFragment.goToDeals()
    }

    fun openAddOns(
        relatedAddOns: ArrayList<CatalogItem>,
        selectedVariant: Variant,
        topCategory: Int,
        availability: Availability,
        selectedCatalogItem: CatalogItem
    ) {
        // The add-on screen receives only the selected item's catalog id, not the item itself.
        // Request code 55 returns in onActivityResult, where result code 66 with an add-on id
        // opens that product.
        val intent = Intent(this, AddOnItemsActivity::class.java)
        intent.putParcelableArrayListExtra(NavTools.EXTRA_ADD_ONS_LIST, relatedAddOns)
        intent.putExtra(NavTools.EXTRA_PRODUCT_VARIANT, selectedVariant)
        intent.putExtra(NavTools.EXTRA_TOP_CATEGORY, topCategory)
        intent.putExtra(NavTools.EXTRA_AVAILABILITY, availability)
        intent.putExtra(NavTools.EXTRA_CATALOG_ITEM, selectedCatalogItem.catalogItemId)
        startActivityForResult(intent, 55)
    }

    fun openReferral() {
        val intent = Intent(this, ReferralActivity::class.java)
        startActivity(intent)
    }

    fun openLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    @Subscribe
    fun onSearchResultsReturned(event: SearchResultsEvent) {
        // Hides the loading indicator and fills the list. The panel shows only when results are
        // non-empty, and setSuggestionsVisible still limits that to the search tab root.
        setSearchLoadingVisible(false)
        Analytics.trackSearchResults(event.query, event.searchResults)
        searchResultsAdapter!!.updateResults(event)

        UITools.runLayoutAnimation(recyclerview_search_results)

        setSuggestionsVisible(event.searchResults != null && event.searchResults.isNotEmpty())
    }

    /**
     * The token and user data are cleared before the splash screen starts, and this activity finishes so back
     * cannot return to it.
     */
    fun logOutAndRestart() {
        val app = App.get()
        app.logout()

        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun updateCartCounter() {
        // The counter view is looked up again on each call from the cart item's action view, so it
        // follows whatever action view the menu currently has.
        cartCountView = cartMenuItem?.actionView?.findViewById(R.id.toolbar_cart_counter)

        if (App.get().cart != null && App.get().cart.cart_items.size > 0) {
            cartMenuItem?.isVisible = true
            cartCountView?.visibility = View.VISIBLE

            // Above 99 a capped label is shown at 8sp, and otherwise the count is shown at 12sp.
            // For example, 150 shows the capped string and 7 shows "7".
            if (App.get().cart.numberOfCartItems > 99) {
                // Large counts show a capped label to keep the counter readable
                cartCountView?.textSize = 8f
                cartCountView?.text = getString(R.string.cart_icon_maximum_display)
            } else {
                cartCountView?.textSize = 12f
                cartCountView?.text = App.get().cart.numberOfCartItems.toString()
            }
        } else {
            // With an empty or missing cart, the counter is blanked and made invisible while the
            // cart item itself stays visible.
            cartMenuItem?.isVisible = false
            cartCountView?.text = ""
            cartCountView?.visibility = View.INVISIBLE

            cartMenuItem?.isVisible = true
        }
    }

    /**
     * Takes a View, the signature Android requires for a layout onClick handler. Like the other
     * handlers that take a View, it can be wired from XML.
     */
    fun goToCategories(view: View) {
        openShop()
    }

    fun goToBrandPage(view: View?) {
        // Hides the progress overlay, then opens a fixed brand page.
        this.hideOverlay()

        this.openBrandPage(1168)
    }

    // Toggles the cart counter's visibility
    fun toggleCartCounter(view: View) {
        // cartCountView must already be set by setupCartMenu, or the !! throws. The menu item is
        // hidden and shown again around the change.
        cartMenuItem?.isVisible = false

        if (cartCountView!!.visibility == View.INVISIBLE) {
            cartCountView!!.visibility = View.VISIBLE
        } else {
            cartCountView!!.visibility = View.INVISIBLE
        }

        cartMenuItem?.isVisible = true
    }

    //Clears Upsell Cache
    fun clearUpsellCache(view: View) {
        App.get().upsellCache.clear()
    }

    //Clears shared prefs for showing order status notifications
    fun resetShowOrderStatusPermission(view: View) {
        StorageTools.clearShownOrderStatusNotificationDialog()
    }

    // Resets add-ons
    fun resetAddOns(view: View) {
        App.get().resetAddOns()
    }

    fun logOut(view: View) {
        logOutAndRestart()
    }

    fun hideDebugButton(view: View) {
        // Stored, so the debug item stays hidden. The toast reports that it stays hidden until the
        // app restarts.
        StorageTools.putDebugShown(false)

        this.hideOverlay()

        setMenuItemVisible(R.id.menu_debug, false)

        UITools.shortToast("Debug menu will be hidden until app is restarted")
    }

    fun toggleZenDesk(view: View) {
        val overrides = App.get().toggles

        // Flip state
        overrides.useNativeZendesk = !overrides.useNativeZendesk

        updateZendeskLabel()
    }

    private fun updateZendeskLabel() {
        val choice: String = if (App.get().toggles.useNativeZendesk) {
            "native"
        } else {
            "web"
        }

        debug_btn_toggle_zendesk.text = "using $choice zen desk"
    }

    fun toggleFormattedGALogging(view: View) {
        // Flips the stored GA formatting flag and updates the button label. setupStagingSpinner
        // uses the same labels.
        if (StorageTools.getGaFormatting()) {
            StorageTools.putGaFormatting(false)
            button_ga_formatting?.text = "Enable GA Logging"
        } else {
            StorageTools.putGaFormatting(true)
            button_ga_formatting?.text = "Disable GA Logging"
        }
    }

    private fun createSearchTimerTask() {
        // The Handler binds to the thread that calls this method, which is the main thread from
        // the text listener. The TimerTask runs on the Timer's own thread and posts back through
        // it, and it checks again that the query is non-empty before requesting suggestions.
        val handler = Handler()

        searchTimerTask = object : TimerTask() {
            override fun run() {
                handler.post {
                    if (searchQuery != null && searchQuery!!.isNotEmpty()) {
                        requestSuggestions(searchQuery)
                    }
                }
            }
        }
    }

    fun getCurrentScreenName(): String {
        // Returns the screen name of the top fragment in the current tab's stack. When there is no
        // controller or the stack is empty, it returns the literal string "null".
        if (null != navController && null != navController!!.currentStack && !navController!!.currentStack!!.empty()) {
            if (navController!!.currentStack!![0] is BaseFragment) {
                return (navController!!.currentStack!!.peek() as BaseFragment).screenName
            }
        }

        return "null"
    }

    private fun getPreviousScreenName(): String {
        // Returns the name of the second fragment from the top. For example, a stack of size 3
        // reads index 1. A stack of one returns "".
        val backstackSize = navController!!.currentStack!!.size

        if (backstackSize > 1) {
            return (navController!!.currentStack!![backstackSize - 2] as BaseFragment).screenName
        }

        return ""
    }

    private fun getHomeScreenName(): String {
        return homeFragment.screenName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 11 refreshes the labels on any result. Request 22 opens a scanned product from
        // its click URL and records it as a link search. Request 55 opens the chosen add-on, but
        // only when the result code is 66.
        when (requestCode) {
            //Handle the result based on the startActivityForResult request code
            11 -> updateToolbarLabels()
            22 -> if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra(NavTools.EXTRA_BARCODE_SCANNED_ITEM)) {
                    val scannedItem = data.getParcelableExtra<CatalogItem>(NavTools.EXTRA_BARCODE_SCANNED_ITEM)
                    if (scannedItem != null) {
                        openProductFromPath(scannedItem.clickUrl, scannedItem.name, "")
                        StorageTools.putRecentSearch(RecentSearch(RecentSearch.Type.LINK, scannedItem.name ?: "", scannedItem.clickUrl ?: ""))
                    }
                }
            }
            55 -> if (resultCode == 66 && data != null) {
                if (data.hasExtra(NavTools.EXTRA_ADD_ON_ITEM_ID)) {
                    openProductPage(data.getIntExtra(NavTools.EXTRA_ADD_ON_ITEM_ID, -1), "", null)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Handled in priority order: the top progress overlay, then the open facet drawer, then
        // popping a pushed fragment, then the search tab root, where suggestions close first and
        // the next press goes home, then any other tab root, which goes home. Only back pressed on
        // the home root leaves the activity.
        var allowOutOfBackStack = true

        if (progress_bar_top?.visibility == View.VISIBLE) {
            hideOverlay()
            allowOutOfBackStack = false
        } else if (drawer_facets?.isDrawerOpen(Gravity.RIGHT) ?: false) {
            //Prioritize closing the facet drawer
            drawer_facets?.closeDrawer(Gravity.RIGHT)
            allowOutOfBackStack = false
        } else if (!navController!!.isRootFragment) {
            // The from-screen name is read before the pop, while that fragment is still current.
            val from = (navController!!.currentFrame as BaseFragment).screenName
            Analytics.trackBackPressed(this, getPreviousScreenName(), from)

            navController!!.popFragment()

            allowOutOfBackStack = false
        } else {
            val currentFragment = navController?.currentFrame as BaseFragment?

            if (currentFragment is RootSearchFragment) {
                if (isSearchResultsVisible()) {
                    setSuggestionsVisible(false)
                } else {
                    Analytics.trackBackPressed(this, getHomeScreenName(), currentFragment.screenName)
                    selectTab(homeTab)
                }

                allowOutOfBackStack = false
            } else if (currentFragment !is RootHomeFragment) {
                Analytics.trackBackPressed(this, getHomeScreenName(), currentFragment?.screenName ?: "")

                selectTab(homeTab)

                allowOutOfBackStack = false
            }
        }

        if (allowOutOfBackStack) {
            super.onBackPressed()
        }
    }

    fun isSearchResultsVisible() : Boolean = null != relative_search_results && relative_search_results?.visibility == View.VISIBLE

    fun selectTab(tabResId: Int) {
        // Takes a tab index, not a resource id. It only moves the bottom bar's selection, whose
        // listener then tracks the change and switches tabs. An unknown index does nothing.
        when (tabResId) {
            homeTab -> navigation_bottom?.selectedItemId = R.id.navigation_home
            searchTab -> navigation_bottom?.selectedItemId = R.id.navigation_search
            shopTab -> navigation_bottom?.selectedItemId = R.id.navigation_explore
            favoritesTab -> navigation_bottom?.selectedItemId = R.id.navigation_favorites
            accountTab -> navigation_bottom?.selectedItemId = R.id.navigation_account
        }
    }

    fun openShop() {
        openShopTab()
        shopFragment.goToCategories()
    }

    /*
        Facet Methods
     */

    fun loadFacets(offset: Int, newModel: CatalogModel?) {
        // A null model puts the drawer into loading mode. A new model replaces facetCatalog and
        // builds the facet adapter and sort spinner from it again.
        val searchProgress = findViewById<View>(R.id.facet_loading).findViewById<View>(R.id.loading_progress)

        // null is shown to set loading mode
        if (newModel != null) {
            this.facetCatalog = newModel

            facetAdapter = FacetExpandableListAdapter(this, this.facetCatalog, facet_list)

            facet_list?.setAdapter(facetAdapter)

            sortOptions = facetCatalog.sortOptions
            sortAdapter = SortAdapter(activityContext, R.layout.spinner_base, sortOptions)
            spinner_sort?.adapter = sortAdapter

            val sortListener = SortSelectListener()

            // The sort listeners are removed while the stored sort position is restored, so that
            // setSelection does not call selectSort.
            spinner_sort?.onItemSelectedListener = null
            spinner_sort?.setOnTouchListener(null)

            if (null != this.facetCatalog.sorts && this.facetCatalog.sorts.size > 0) {
                spinner_sort?.setSelection(this.facetCatalog.selectedSortOptionPosition)
            }

            spinner_sort?.onItemSelectedListener = sortListener
            spinner_sort?.setOnTouchListener(sortListener)

            facet_reset?.setOnClickListener { resetFacets() }

            facet_apply?.setOnClickListener { applyFacets() }

            searchProgress.visibility = View.GONE
        } else {
            searchProgress.visibility = View.VISIBLE
        }
    }

    fun selectSort(index: Int) {
        // Marks only the option at index as selected and clears the rest. The index must lie
        // within the options, or opts[index] throws. Analytics receives the drawer's facets with
        // the chosen label.
        val opts = facetCatalog.sortOptions

        // Log filter selection
        if (Tools.notEmpty(opts)) {
            AnalyticsLogger.logEvent("sort", opts[index].label)
        }

        val size = opts.size
        for (i in 0 until size) {
            val item: Sort.Option = opts[i]

            if (i == index) {
                item.selected = true

                val listAdapter = facet_list?.expandableListAdapter as FacetExpandableListAdapter
                Analytics.trackSortSelected(this, listAdapter.facets, item.label)
            } else {
                item.selected = false
            }
        }
    }

    fun debugCheckLatestUnreviewed(view: View?) {
        // Hides the overlay and shows a sample review in-app message.
        hideOverlay(false)

        IterableTools.showInAppMessage(this,  IterableTools.IterablePayload("bottom_modal", "How was your order on Friday?", "12345", "Help us improve by leaving a review", "Leave a Review", "/order_reviews", "Not Now", "example://home", "Order / Product Review", "Order / Product Review Prompt"))
    }

    fun loadReviewPrompts() {
        setLoading(true)

        // Both callbacks move to the UI thread before touching the views. A reply with store
        // orders or catalog items opens reviews. An empty reply and an error both show the same
        // toast that no reviews are needed.
        zennetraApi?.getUnreviewedLatest(ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.LatestReviews>({ response ->
            runOnUiThread {
                setLoading(false)

                if (null != response && (response.storeOrders.isNotEmpty() || response.catalogItems.isNotEmpty())) {
                    // if there is something to review present options
                    openReviews(response.storeOrders, response.catalogItems)
                } else {
                    UITools.shortToast(getString(R.string.reviews_none_needed))
                }
            }
        }, { drizError ->
            runOnUiThread {
                setLoading(false)

                UITools.shortToast(getString(R.string.reviews_none_needed))
            }
        })
        )
    }

    fun getNavController(): FragNavController? {
        return navController
    }

    fun getLogTag(): String {
        return logTag
    }

    /*
        Shows or hides the labs toggles; a null argument flips the current state.
     */
    fun toggleLabs(turnOn: Boolean? = null) {
        // When the "enabled" experiment is off, the container is always hidden. With null, the
        // container goes through initializeToggles when it is hidden or missing, and is hidden
        // otherwise. An explicit value chooses between those two outcomes directly.
        val viewsAdded = ZennetraLabs.isExperimentEnabled("enabled")


        if (viewsAdded) {
            if (null == turnOn) {
                val labView = labs_container

                if (labView == null || labView.visibility != View.VISIBLE) {
                    ZennetraLabs.initializeToggles(labs_container)
                } else {
                    labs_container?.visibility = View.GONE
                }
            } else {
                if (turnOn) {
                    ZennetraLabs.initializeToggles(labs_container)
                } else {
                    labs_container?.visibility = View.GONE
                }
            }

        } else {
            labs_container?.visibility = View.GONE
        }
    }

    @Subscribe
    fun onShowAddOnsEvent(viewAddOns: ShowAddOnsEvent) {
        // Forwards the event's fields to openAddOns, which starts the add-on screen for a result.
        openAddOns(viewAddOns.addOns, viewAddOns.variant, viewAddOns.topCategory, viewAddOns.availability, viewAddOns.catalogItem)
    }

    /*
        Setup the custom cart counter widget within the toolbar.
     */
    fun setupCartMenu(context: Context, menu: Menu) {
        // Called from onCreateOptionsMenu and again on resume. The click is set on the action view
        // itself because a custom action view receives the taps for that item.
        cartMenuItem = menu.findItem(R.id.action_cart)
        cartCountView = cartMenuItem?.actionView?.findViewById(R.id.toolbar_cart_counter)

        updateCartCounter()

        cartMenuItem?.actionView?.setOnClickListener {
            openCart()
        }
    }

    /**
     * Spinner rows for staging choices. The closed view adds the staging title above the label,
     * and drop-down rows show only the label.
     */
    inner class StagingAdapter(context: Context, resource: Int, objects: List<String>) :
        ArrayAdapter<String>(context, resource, objects) {
        private val options: List<String>

        init {
            options = objects
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.spinner_dropdown, parent, false)
            val stagingLabel: TextView = rowView.findViewById(R.id.spinner_text)

            stagingLabel.text = options[position].toString()

            return rowView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // inflate the custom layout
            val rowView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.spinner_base_borderless, parent, false)
            val stagingTitle: TextView = rowView.findViewById(R.id.spinner_title)
            val stagingLabel: TextView = rowView.findViewById(R.id.spinner_text)

            stagingTitle.text = App.get().getString(R.string.spinner_title_staging)
            stagingLabel.text = options[position].toString()

            return rowView
        }
    }

    /**
     * Only a selection that follows a touch switches staging. In that case it clears user data,
     * stores the chosen staging string and restarts the app. onTouch returns false so the spinner
     * still handles the touch.
     */
    inner class StagingSelectListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private var userTouched = false

        override fun onItemSelected(parent: AdapterView<*>, view: View?, s: Int, l: Long) {
            if (userTouched) {
                userTouched = false

                val selectedStaging = parent.selectedItem as String

                App.get().clearUserData()

                StorageTools.putStagingId(selectedStaging)

                NavTools.rebootApp(parent.context, "Switching to staging $selectedStaging...")
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {

            userTouched = true
            return false
        }

        override fun onNothingSelected(parent: AdapterView<*>) {

        }
    }

    /*
    Enum listing the destinations a facet search can route to
     */
    enum class SearchDestination {
        NOWHERE,
        BROWSE,
        SHELF_PAGE,
        CONTENT_PAGE,
        BRAND_PAGE,
    }

    /*
        Routes a facet search to a browse, shelf, content or brand page depending on the selected facet.
     */
    fun routeFacetSearch(selectedFacets: ArrayList<Facet>, contentType: UITools.Content) {
        val destination: SearchDestination
        var subCatId = 0
        var slug = ""

        // (either 1 category, 1 brand, or shop)
        if (contentType == UITools.Content.SEARCH) {
            destination = SearchDestination.BROWSE
        } else if (selectedFacets.size == 0) {
            destination = SearchDestination.NOWHERE
        } else if (selectedFacets.size == 1) {
            when (selectedFacets[0].key) {
                "bid" -> {

                    val parsedId: Int? = try {
                        selectedFacets[0].options?.firstOrNull { fo -> fo.selected == true }?.value?.let {
                            Integer.parseInt(it)
                        }
                    } catch (e: NumberFormatException) {
                        null
                    }

                    destination = if (null != parsedId && App.get().isBrandPage(parsedId)) {
                        slug = selectedFacets[0].key ?: ""
                        subCatId = parsedId

                        SearchDestination.BRAND_PAGE
                    } else {
                        SearchDestination.BROWSE
                    }
                }

                "cid", "tid" -> {

                    val parsedId: Int? = try {
                        selectedFacets[0].options?.firstOrNull { fo -> fo.selected == true }?.value?.let {
                            Integer.parseInt(it)
                        }
                    } catch (e: NumberFormatException) {
                        null
                    }

                    // For example, one cid facet with selected option "12" where isShelfPage(12)
                    // is true pushes ShelvesFragment(12). When the id is a content page instead,
                    // openContentPage receives the facet key as its key and 12 as its id.
                    slug = selectedFacets[0].key ?: ""
                    subCatId = parsedId ?: -1
                    destination = if (null != parsedId) {
                        if (App.get().isShelfPage(parsedId)) {
                            SearchDestination.SHELF_PAGE
                        } else if (App.get().isContentPage(parsedId)) {
                            SearchDestination.CONTENT_PAGE
                        } else {
                            SearchDestination.BROWSE
                        }
                    } else {
                        SearchDestination.BROWSE
                    }
                }
                else -> {
                    destination = SearchDestination.BROWSE
                }
            }
        } else {
            destination = SearchDestination.BROWSE
        }

        when(destination) {
            // Every browse gets a new CatalogModel, and NOWHERE pushes nothing.
            SearchDestination.BROWSE -> pushFragment(BrowseFragment.newInstance(contentType, selectedFacets, CatalogModel()))
            SearchDestination.SHELF_PAGE -> pushFragment(ShelvesFragment.newInstance(subCatId))
            SearchDestination.CONTENT_PAGE -> openContentPage(slug, subCatId)
            SearchDestination.BRAND_PAGE -> openBrandPage(subCatId)
            else -> {
            }
        }
    }

    fun getCartCounterView(): TextView? {
        return cartCountView
    }

    /*
        Tab pages reached from the home feed and the account menu.
     */
    fun goToSavedItems() {
        openFavoritesTab()
        favoritesFragment.goToSavedItems()
    }

    fun goToPastPurchases() {
        openFavoritesTab()
        favoritesFragment.goToPastPurchases()
    }

    fun goToCollections() {
        openShopTab()
        shopFragment.goToCollections()
    }

    fun goToCollection(collection: Collection) {
        goToBrowse(collection.urlPath, UITools.Content.BROWSE)
    }

    /**
     * Browses the facets a catalog path such as "/beer/c2-b15" carries.
     */
    fun goToBrowse(urlPath: String?, contentType: UITools.Content) {
        // The path's facets are copied into a nullable-element list and then routed like deep-link
        // facets.
        browseFacetIntents(ArrayList<FacetIntent?>(CatalogTools.facetsFromPath(urlPath)), contentType)
    }

    /*
        Data requests of the tab fragments; the data hub answers each one on the bus.
     */
    fun homeRequest(fragment: BaseFragment, component: RootHomeFragment.Component) {
        // Each of these data methods hands the request to locationPresenter together with the
        // fragment that asked for it.
        locationPresenter?.homeRequest(fragment, component)
    }

    fun categorySections(fragment: BaseFragment, sectionLimit: Int, tilesLimit: Int) {
        locationPresenter?.categorySections(fragment, sectionLimit, tilesLimit)
    }

    fun collections(fragment: BaseFragment) {
        locationPresenter?.collections(fragment)
    }

    fun dealGroups(fragment: BaseFragment) {
        locationPresenter?.dealGroups(fragment)
    }

    fun favorites(fragment: BaseFragment) {
        locationPresenter?.favorites(fragment)
    }

    fun pastPurchases(fragment: BaseFragment, page: Int) {
        locationPresenter?.pastPurchases(fragment, page)
    }

    fun categoryTiles(fragment: BaseFragment, categoryId: Int) {
        locationPresenter?.categoryTiles(fragment, categoryId)
    }

    fun availableCategories() {
        locationPresenter?.requestAllCategories()
    }

    fun emptyCatalog() {
        locationPresenter?.emptyCatalog()
    }

    fun catalog(fragment: BaseFragment, streamResponse: StreamResponse) {
        locationPresenter?.catalog(fragment, streamResponse)
    }

    /*
        Voice search replies, shown as a snackbar.
     */
    fun successMessage(streamResponse: StreamResponse) {
        // Shows the reply text taken from the voice stream response for a long snackbar.
        UITools.zennetraSnack(main_constraint_layout, VoysisTools.extractVoysisReply(streamResponse), Snackbar.LENGTH_LONG)
    }

    /*
        The voice search card: the voice SDK is not in this build, so the bar shows a suggested request.
     */
    fun showVoysisFlashbar(fragment: BaseFragment) {
        UITools.zennetraSnack(main_constraint_layout, VoysisTools.generateRequestSuggestion(fragment.mActivity), Snackbar.LENGTH_LONG)
    }

    fun errorMessage(message: String?, streamResponse: StreamResponse) {
        // Prefers the given message and falls back to the reply text from the stream.
        UITools.zennetraSnack(main_constraint_layout, message ?: VoysisTools.extractVoysisReply(streamResponse), Snackbar.LENGTH_LONG)
    }

    /*
        Service alerts: a fragment may ask that none be shown over it.
     */
    /**
     * Remembers the takeover banner a screen shows (null when it has none), by screen name.
     */
    fun setTakeoverBanner(screenName: String, banner: Banner?) {
        // Storing null keeps the key, recording that this screen has no banner.
        takeoverBanners[screenName] = banner
    }

    fun ignoreServiceAlert(ignore: Boolean) {
        // Setting true removes any shown alert at once. Setting false shows nothing until the next
        // transaction or alert event.
        ignoreServiceAlert = ignore

        if (ignore) dismissServiceAlert()
    }

    @Subscribe
    fun onServiceAlertEvent(event: ServiceAlertEvent) = showServiceAlert()

    /**
     * Shows the service alerts fetched for the current stores above the page when the page allows a
     * status alert and hasn't asked to ignore it; otherwise, or when there are none, takes the alert away.
     */
    private fun showServiceAlert() {
        // Non-null alert messages are joined with "<br>". For example, alerts "A" and "B" give
        // "A<br>B". An empty text, the ignore flag, or a frame that is not a BaseFragment allowing
        // status alerts all lead to dismissal.
        val message = App.get().serviceAlerts.mapNotNull { it.message }.joinToString("<br>")
        if (message.isEmpty() || ignoreServiceAlert || (navController?.currentFrame as? BaseFragment)?.canShowStatusAlert() != true) return dismissServiceAlert()
        // The alert fragment is found by its class-name tag, so it is updated in place instead of
        // added twice. commitAllowingStateLoss lets the commit go through after
        // onSaveInstanceState, where commit() would throw.
        val alert = supportFragmentManager.findFragmentByTag(ServiceAlertsFragment::class.java.name) as ServiceAlertsFragment?
        if (alert != null) alert.updateServiceAlert(message)
        else supportFragmentManager.beginTransaction().add(R.id.service_alert_container, ServiceAlertsFragment.newInstance(message),
            ServiceAlertsFragment::class.java.name).commitAllowingStateLoss()
    }

    fun dismissServiceAlert() {
        // Does nothing when no alert fragment is attached.
        val alert = supportFragmentManager.findFragmentByTag(ServiceAlertsFragment::class.java.name) ?: return

        supportFragmentManager.beginTransaction().remove(alert).commitAllowingStateLoss()
    }

    /**
     * Keeps its own copy of the options. The closed view's title is the first sort group's label
     * from the current facetCatalog, or the default sort title when there is none.
     */
    private inner class SortAdapter(
        context: Context,
        resource: Int,
        sortOptions: List<Sort.Option>
    ) :
        ArrayAdapter<Sort.Option>(context, resource, sortOptions) {
        private var options = ArrayList<Sort.Option>()

        init {
            options.addAll(sortOptions)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowView: View = LayoutInflater.from(
                parent.context
            ).inflate(R.layout.spinner_dropdown, parent, false)
            val featuredProductLabel: TextView = rowView.findViewById(R.id.spinner_text)
            featuredProductLabel.text = options[position].label

            return rowView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // inflate the custom layout
            val rowView: View = LayoutInflater.from(
                parent.context
            ).inflate(R.layout.spinner_facet_sort, parent, false)
            val sortTitle: TextView = rowView.findViewById(R.id.spinner_title)
            val sortLabel: TextView = rowView.findViewById(R.id.spinner_text)

            if (Tools.notEmpty(facetCatalog.sorts) && facetCatalog.sorts[0] != null) {
                sortTitle.text = facetCatalog.sorts[0].label
            } else {
                sortTitle.text = getString(R.string.spinner_title_sort)
            }

            sortLabel.text = options[position].label

            return rowView
        }
    }

    /**
     * Like StagingSelectListener, it only reacts to selections that follow a touch. Restoring the
     * selection in code therefore never marks a sort as selected.
     */
    inner class SortSelectListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private var userTouched = false

        override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
            if (userTouched) {
                selectSort(i)
                userTouched = false
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            userTouched = true
            return false
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    private inner class FragmentPushTask : AsyncTask<Fragment, Int, Fragment>() {
        override fun doInBackground(vararg fragments: Fragment): Fragment {
            // Only returns the fragment it was given. The push itself happens in onPostExecute on
            // the main thread.
            return fragments[0]
        }

        override fun onPostExecute(fragment: Fragment) {
            // Pushes with allowStateLoss unless the activity is finishing, when it only logs the
            // dropped fragment. Suggestions are hidden after every push attempt.
            if (null != getNavController()) {

                if (!isFinishing) {
                    val controller = getNavController()!!
                    val options = FragNavTransactionOptions.newBuilder()
                    options.allowStateLoss(true)
                    controller.pushFragment(fragment, options.build())

                } else {
                    Log.d(getLogTag(), "Activity finishing, couldn't push fragment: " + fragment.toString())
                }
            }

            if (isSearchResultsVisible()) {
                setSuggestionsVisible(false)
            }
        }
    }

    /////////////////////////////////////////////////////////// nav tab controller listeners ////////////////////////////////////////////////////////

    private val navSelectListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                // Each tab tracks the screen it leaves, read before the switch, then switches the
                // controller. An unknown item returns false so the bar does not select it.
                Analytics.trackTabSelected(this, "Home", getCurrentScreenName())
                getNavController()?.switchTab(homeTab)
            }

            R.id.navigation_search -> {
                Analytics.trackTabSelected(this, "Search", getCurrentScreenName())
                getNavController()?.switchTab(searchTab)
            }


            R.id.navigation_explore -> {
                Analytics.trackTabSelected(this, "Shop", getCurrentScreenName())
                getNavController()?.switchTab(shopTab)
            }


            R.id.navigation_favorites -> {
                Analytics.trackTabSelected(this, "Favorites", getCurrentScreenName())
                getNavController()?.switchTab(favoritesTab)
            }

            R.id.navigation_account -> {
                Analytics.trackTabSelected(this, "Account", getCurrentScreenName())
                getNavController()?.switchTab(accountTab)
            }

            else -> {
                return@OnNavigationItemSelectedListener false
            }
        }

        true
    }

    private val navReselectListener = BottomNavigationView.OnNavigationItemReselectedListener { item ->
        val currentTab = getNavController()?.currentFrame as BaseFragment?

        if (null != currentTab) {
            // On a tab root, or while not scrolled to the top, the current frame scrolls up, with
            // a tip toast on pushed screens. For example, on a scrolled product page the first
            // reselect scrolls up and the second clears back to the root.
            if (!currentTab.isScrolledToTop() || getNavController()!!.isRootFragment) {
                currentTab.scrollToTop(true)

                if (null != getNavController() && !getNavController()!!.isRootFragment) {
                    UITools.shortToast(getString(R.string.tip_tab_reselect))
                }
            } else {
                // already at the top of a pushed screen, so clear the back stack
                getNavController()?.clearStack()
            }
        }
    }

    /////////////////////////////////////////////////////////// activity life cycle ////////////////////////////////////////////////////////////////

    @Subscribe
    fun onInAppMessage(event: IterableTools.InAppMessageEvent) {
        // Only successful events show their payload.
        if (event.isSuccessful) {
            IterableTools.showInAppMessage(this, event.payload)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before any lazy view is read. Fragments and search are set up
        // before routing the launch intent, which is handled last.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        setSupportActionBar(main_toolbar)

        toolbar_address_bar?.setOnClickListener {
            openAddressSwitcher()
        }

        setupStagingSpinner()

        // Passing null skips adding toggles to a container; toggleLabs later passes labs_container
        // itself.
        ZennetraLabs.initializeToggles(null)

        updateToolbarLabels()

        // Locking the drawer closed stops swipe gestures from opening it, while showFacetDrawer
        // can still open it in code.
        drawer_facets?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        setupFragments(savedInstanceState)
        setupSearchResults()

        // The toolbar tooltip shows once. The stored flag stops it on later launches.
        if (!StorageTools.getShownCallout(Tools.Callout.TOOLBAR)) {
            showToolbarTooltip()

            // Update shared preferences to prevent this callout from re-running
            StorageTools.putShownCallout(Tools.Callout.TOOLBAR, true)
        }

        toolbar_address_bar?.setOnLongClickListener {
            showToolbarTooltip()
            true
        }

        handleLaunchIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The controller's tab stacks go into the same bundle that setupFragments passes to
        // initialize.
        navController?.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // optionsMenu is stored first so setMenuItemVisible can reach the new items.
        // setToolbarMode is then applied again for a mode that may have been set before the menu
        // existed.
        optionsMenu = menu

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        setupCartMenu(this, menu)

        this.setToolbarMode(this.toolbarMode)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.getItemId()) {
            // Up runs the same logic as the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu_barcode_scanner -> {
                startBarcodeScanner()
                true
            }
            R.id.menu_debug -> {
                hideOverlay()
                true
            }
            R.id.menu_labs -> {
                toggleLabs()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 44 comes from hasCameraPermission. A grant opens the scanner again. A
        // denial, or an empty result from a cancelled request, shows a toast.
        if (requestCode == 44) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner()
            } else {
                UITools.shortToast(getString(R.string.barcode_scanner_denied))
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Routes the new intent on this running instance. getIntent() still returns the intent the
        // activity was created with.
        handleLaunchIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the attachNavigator call made in onResume, matching the detach in onPause.
        detachNavigator()
    }
}
