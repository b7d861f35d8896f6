/*
 * Builds the home screen from two parts: a fixed app-bar area (top banner, alert banner, takeover
 * and active orders) and a RecyclerView whose rows come from the items list. That list holds
 * marker objects, shelves, a secondary banner and a brands wrapper. loadHomeData starts the
 * orders, brands and shelves requests, and their callbacks switch to the UI thread, store results
 * in fields and call bindBanners, bindActiveOrders or applyShelves, which edit items and notify
 * HomeAdapter. HomeAdapter picks a view holder from each item's class, and ScrollListener reads
 * items, shelvesLoading, hasMoreShelves and lastShelfId to page in more shelves. resetAndReload
 * clears the paging cursor and refetches after an address or store change, or on pull-to-refresh.
 */
package com.zennetra.Zennetra.activities.main.browse

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.BrowseGridRecycler
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.adapters.BrandAdapter
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.Brand
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.HomeComponent
import com.zennetra.Zennetra.model.HomepageAlertBanner
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderSupportTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.TimestampTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import java.util.ArrayDeque
import java.util.Calendar

class RootHomeFragment: BaseFragment() {

    /**
     * Factory that attaches an empty argument Bundle before returning the new fragment.
     */
    companion object Factory {
        private val className = RootHomeFragment::class.java.name
        fun create(): RootHomeFragment {
            val fragment = RootHomeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * View references are looked up in onCreateView, and every use goes through ?. so a call made
     * while a reference is null does nothing.
     */
    private var appBar: AppBarLayout? = null
    private var topBannerCard: CardView? = null
    private var topBannerImage: ImageView? = null
    private var activeOrdersHolder: OrderSupportTools.vhActiveOrders? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var alertBannerView: View? = null
    private var takeoverView: View? = null

    /**
     * Set on the first onCreateView only, so a recreated view reuses the items already held
     * instead of refetching.
     */
    private var loaded = false
    /**
     * Ordered rows of the home list; each element's class picks its row type in
     * HomeAdapter.getItemViewType, and ScrollListener reads it for impressions. It is replaced
     * wholesale on refresh and on the first page, and edited in place when later pages arrive.
     */
    internal var items = arrayListOf<Any>()
    private var adapter: HomeAdapter? = null
    /**
     * Paging cursor: shelf id of the last shelf received, or -1 when no page has been applied
     * since the last reset. A value of -1 also makes shelvesCallback bind banners and makes
     * ScrollListener request a full refresh instead of a next page.
     */
    internal var lastShelfId = -1
    /**
     * Keeps the last non-null metadata a shelves response carried; a response without it leaves
     * the old map in place. It is passed to every shelf click and impression event.
     */
    private var optimizerMetadata = linkedMapOf<String, String>()

    /**
     * Banner slots filled by bindBanners; each is assigned only while null, so loadHomeData(true)
     * clears them to take the next response's banners.
     */
    private var topBanner: Banner? = null
    private var secondaryBanner: Banner? = null
    private var takeoverBanner: Banner? = null
    /**
     * Null until an orders response arrives; bindActiveOrders substitutes an empty list.
     */
    private var orders: List<Order>? = null
    private var brands: List<Brand>? = null
    /**
     * Coordinates seen at the last reset, with (0, 0) standing for no delivery address; onResume
     * reloads when the current ones differ.
     */
    private var lastCoords = App.instance.deliveryAddress?.coords ?: LatLng(0.0, 0.0)
    /**
     * Snapshot of the selected store facet options, compared in onResume through
     * CatalogTools.haveSelectedStoresChanged.
     */
    private var currentStores = App.instance.getFacetOptionsFiltered("sid", true)
    /**
     * True while a shelves request is pending; ScrollListener skips paging while it is set, and
     * applyShelves clears it on both success and error.
     */
    internal var shelvesLoading = false
    /**
     * Set by applyShelves from fetchLimitReached: true when the last page was shorter than
     * shelvesPerPage or would push the shelf count past maxShelfCount. While it is true,
     * ScrollListener requests nothing more and the loading marker is removed.
     */
    internal var hasMoreShelves = false

    /**
     * Rows of slack ScrollListener allows before it requests the next shelves page.
     */
    internal val loadThreshold = 4
    /**
     * Upper bound on Shelf rows in items; applyShelves stops inserting once it is reached.
     */
    private val maxShelfCount = 24

    /**
     * Evaluated on every call, so each analytics event reports the login state at the moment it is
     * sent.
     */
    override fun screenName() = if (App.instance.currentUser != null) "Authenticated Home" else "Unauthenticated Home"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImpressionTracker.clearImpressions()
        toolbarMode = MainActivity.Section.ADDRESS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_root_home, container, false)

        appBar = view.findViewById(R.id.app_bar)
        topBannerCard = view.findViewById(R.id.category_banner_layout)
        topBannerImage = view.findViewById(R.id.category_banner_image)
        activeOrdersHolder = OrderSupportTools.vhActiveOrders(view)
        refreshLayout = view.findViewById(R.id.customer_root_layout)
        recyclerView = view.findViewById<BrowseGridRecycler>(R.id.products_holder)
        alertBannerView = view.findViewById(R.id.root_home_alert_banner)
        takeoverView = view.findViewById(R.id.root_home_image_takeover)

        // initViews needs refreshLayout, recyclerView and appBar, so it runs after all lookups; it
        // creates a new HomeAdapter over the retained items.
        initViews()

        // Only the first view creation fetches data; later recreations show the items kept in the
        // fields.
        if (!loaded) {
            loaded = true
            loadHomeData(true)
        }
        return view
    }

    override fun onResume() {
        // When navigatedAway is set, the impression reset, the reload check and the orders refresh
        // are all skipped.
        if (!navigatedAway) {
            ImpressionTracker.clearImpressions()
            val coords = App.instance.deliveryAddress?.coords ?: LatLng(0.0, 0.0)

            // Exact comparison: any change, including a switch to or from no address (0, 0),
            // triggers resetAndReload.
            val coordsChanged = lastCoords.latitude != coords.latitude ||
                lastCoords.longitude != coords.longitude
            val haveSelectedStoresChanged = CatalogTools.haveSelectedStoresChanged(currentStores)
            if (coordsChanged || haveSelectedStoresChanged) {
                resetAndReload()
            }

            // Orders are refetched on each resume for a logged-in user, while bindActiveOrders
            // shows the cached list right away; ordersCallback rebinds when the fresh list
            // arrives.
            val user = App.instance.currentUser
            if (user != null) {
                zennetraApi.userOrders(
                    user.userId,
                    OrderTools.ORDER_STATUSES_INCOMPLETE,
                    ordersCallback)
            }
            bindActiveOrders()
        }
        // Queued on the recycler so the top-of-list check runs after the current UI work, and the
        // app bar state is then matched to it.
        recyclerView?.post {
            syncAppBar()
        }
        super.onResume()
    }

    /**
     * True when the list cannot scroll further up, and also when there is no recycler yet.
     */
    override fun isAtTop(): Boolean {
        return !(recyclerView?.canScrollVertically(-1) ?: false)
    }

    /**
     * Sets a row's size and margins from its visibility. A GONE row gets zero size and margins so
     * it leaves no gap; a VISIBLE row wraps its height, fills the width and gets an 8dp bottom
     * margin only for the three listed ids. INVISIBLE leaves the values unchanged. The params are
     * cast to MarginLayoutParams, so the view must carry that type or none.
     */
    fun applyLayoutParams(view: View) {
        val lp = view.layoutParams ?: ViewGroup.MarginLayoutParams(0, 0)
        when (view.visibility) {
            View.GONE -> {
                lp.height = 0
                lp.width = 0
                (lp as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
            }
            View.VISIBLE -> {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                when (view.id) {
                    R.id.category_banner_layout,
                    R.id.root_home_refer_friend_card,
                    R.id.shelves_scroller_card ->
                        (lp as ViewGroup.MarginLayoutParams).setMargins(
                            0, 0, 0, UITools.convertDpToPixels(view.context, 8f).toInt()
                        )
                    else ->
                        (lp as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
                }
            }
        }
        view.layoutParams = lp
    }

    override fun scrollToTop(animate: Boolean) {
        if (animate) {
            recyclerView?.t1(0)
            appBar?.l(true, true)
        } else {
            recyclerView?.l1(0)
            appBar?.l(true, false)
        }
    }

    /**
     * Process the given [shelves] response. If [shelves] is non-null and there are shelves to
     * show, they are inserted ahead of the loading marker. Sets [shelvesLoading] to false, even
     * if no data is bound to the UI.
     */
    private fun applyShelves(shelves: ShelvesResponse?) {
        // && binds tighter than ||, so this skips only when there is no response, or when the page
        // is empty and no Shelf row exists yet. An empty page after earlier shelves still runs the
        // code below, which then marks fetching as finished.
        if (shelves == null || shelves.shelves.isNullOrEmpty() && !items.any { it is ShelvesResponse.Shelf }) {
            // No shelves to show; skip further processing.
        } else {
            optimizerMetadata = shelves.optimizerMetadata ?: optimizerMetadata
            // Advances the paging cursor to the last shelf of this page; an empty page keeps the
            // old cursor.
            lastShelfId = shelves.shelves?.lastOrNull()?.shelfId ?: lastShelfId
            val insertionStart = items.size
            var marker = items.indexOfFirst { it is LoadingMarker }
            val newShelves = shelves.shelves ?: emptyList()
            // Page size defaults to 5 when the toggle is unset.
            val limit = App.instance.toggles.shelvesPerPage ?: 5
            // Example with limit 5: 15 existing shelves plus a full page of 5 gives 20, not over
            // 24, so paging continues; 20 plus 5 gives 25, so this becomes true. A page of 3 is
            // short and always ends paging.
            val fetchLimitReached =
                // Full page returned: stop once the shelf cap would be exceeded
                if (newShelves.size >= limit) {
                    val currentShelfCount: Int =
                        items.filterIsInstance<ShelvesResponse.Shelf>().size
                    val newShelfCount: Int = newShelves.size
                    (currentShelfCount + newShelfCount) > maxShelfCount
                } else
                    // Fewer shelves returned than a full page
                    true
            hasMoreShelves = fetchLimitReached
            val newShelfQueue = ArrayDeque<ShelvesResponse.Shelf>(newShelves)

            // Index 1 is the loading marker's place in the [TopCatsMarker, LoadingMarker]
            // placeholder set by loadHomeData(true), and -1 means no marker is present; in either
            // case the list is rebuilt rather than appended to.
            if (marker == -1 || marker == 1) {
                // Initial load: rebuild the whole list
                val itemsToInsert = arrayListOf<Any>()
                // Fixed order: top categories, first shelf, refer-a-friend (logged in only), two
                // more shelves, the rest, then the secondary banner slot. With 5 shelves and a
                // logged-in user this gives TopCats, S1, Refer, S2, S3, S4, S5, Banner, plus the
                // loading marker when paging continues.
                itemsToInsert.add(TopCatsMarker())
                newShelfQueue.peekFirst()?.let { itemsToInsert.add(newShelfQueue.removeFirst()) }
                if (App.instance.isLoggedIn) itemsToInsert.add(ReferFriendMarker())
                newShelfQueue.peekFirst()?.let { itemsToInsert.add(newShelfQueue.removeFirst()) }
                newShelfQueue.peekFirst()?.let { itemsToInsert.add(newShelfQueue.removeFirst()) }
                itemsToInsert.addAll(newShelfQueue)
                // A placeholder Banner keeps the slot in the list even without a secondary banner;
                // BannerViewHolder hides the card when the field's imageUrl is empty.
                itemsToInsert.add(secondaryBanner ?: Banner())
                // The loading marker is kept only while more pages may follow, and its presence at
                // an index above 1 is what sends later pages into the append branch.
                if (!hasMoreShelves) {
                    itemsToInsert.add(LoadingMarker())
                }
                items = itemsToInsert
                adapter?.notifyDataSetChanged()
            } else {
                // Append branch: each shelf is inserted just before the loading marker, whose
                // index is recomputed after every insert. Insertion stops once maxShelfCount Shelf
                // rows exist, and the rest of the page is dropped.
                while (!newShelfQueue.isEmpty()) {
                    if (items.filterIsInstance<ShelvesResponse.Shelf>().size >= maxShelfCount) {
                        break
                    }
                    items.add(marker, newShelfQueue.removeFirst())
                    adapter?.notifyItemInserted(marker)
                    marker = items.indexOfFirst { it is LoadingMarker }
                }

                // Insert brands shelf only if it hasn't already been added
                val brandsPosition = 9
                // Only the append branch inserts the Brands row, and only once the list is longer
                // than 9 rows. In the example first page of 9 rows it is absent; after a second
                // page of 5 it lands at index 9. At most one Brands wrapper is inserted.
                if (brandsPosition < items.size) {
                    if (items.filterIsInstance<ZennetraAPI.Wrappers.Brands>().isEmpty()) {
                        items.add(brandsPosition, ZennetraAPI.Wrappers.Brands())
                        adapter?.notifyItemInserted(brandsPosition)
                    }
                }

                // Remove the loading marker once no more shelves will be fetched
                if (hasMoreShelves) {
                    // With the marker gone, a later response would find index -1 and take the
                    // rebuild branch.
                    marker = items.indexOfFirst { it is LoadingMarker }
                    if (marker != -1) {
                        items.removeAt(marker)
                        adapter?.notifyItemRemoved(marker)
                    }
                }
            }
        }
        // Cleared on every path, including an error (shelves null), so ScrollListener can request
        // again; refreshing then stops on the UI thread.
        shelvesLoading = false
        mainActivity?.runOnUiThread { stopRefreshing() }
    }

    private fun stopRefreshing() {
        refreshLayout?.isRefreshing = false
    }

    /**
     * Defers browseCategory through Tools.delayed; the top category cards use it.
     */
    private fun browseCategoryDelayed(cid: Int) {
        Tools.delayed {
            browseCategory(cid)
        }
    }

    /**
     * Maps the category id to an analytics name, then opens browse filtered by facet cid. Ids -1,
     * 0 and 1 return from the let without tracking or navigating. An unknown id such as 7 is not
     * tracked but still opens browse with cid 7. Nothing happens when the fragment has no main
     * activity.
     */
    private fun browseCategory(cid: Int) {
        mainActivity?.let {
            // Track category event by name
            val categoryTitle = when (cid) {
                -1, 0, 1 -> return@let
                2 -> "Beer"
                3 -> "Wine"
                4 -> "Liquor"
                5 -> "Extras"
                14 -> "Cider"
                197556 -> "Hard Seltzer & Alternatives"
                else -> ""
            }

            if (Tools.notEmpty(categoryTitle)) {
                AnalyticsTracker.instance.trackCategorySelected(
                    it, categoryTitle)
            }
            it.openBrowse(Facet("cid", "$cid"), UITools.Content.BROWSE)
        }
    }

    /**
     * Shown only when the current user has a valid homepage alert banner and the cart is not
     * synced; otherwise the view is hidden. An impression is tracked on every bind that shows it.
     */
    private fun bindAlertBanner() {
        val banner = App.instance.currentUser?.homepageAlertBannerIfValid
        alertBannerView?.run {
            val isShowing = banner != null && !App.instance.isCartSynced
            if (isShowing) {
                findViewById<TextView>(R.id.root_home_alert_banner_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.root_home_alert_banner_text).text = banner!!.text
                findViewById<TextView>(R.id.root_home_alert_banner_button).text = banner.buttonText
                AnalyticsTracker.instance.trackClassActionBannerImpression(screenName())
                // The action button gets a click handler only when the banner has a URL; without
                // one it is visible but does nothing on tap.
                if(banner.url.isNotEmpty()) {
                    findViewById<TextView>(R.id.root_home_alert_banner_button)?.setOnClickListener {
                        onAlertBannerClicked(banner, it)
                    }
                }
                findViewById<ImageView>(R.id.root_home_alert_banner_button_dismiss)?.setOnClickListener {
                    onAlertBannerDismissed(it)
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Tracks the click, opens the URL in-app and hides the banner view until the next
     * bindAlertBanner call decides again.
     */
    private fun onAlertBannerClicked(b: HomepageAlertBanner, v: View) {
        AnalyticsTracker.instance.trackClassActionBannerClick(screenName())
        App.instance.isSearchClear = true
        NavTools.openWebPage(v.context, b.url, newTask = false, external = false)
        alertBannerView?.visibility = View.GONE
    }

    /**
     * The dismissal is not recorded in this class; a later bindAlertBanner decides visibility from
     * the user and cart state again.
     */
    private fun onAlertBannerDismissed(v: View) {
        AnalyticsTracker.instance.trackClassActionBannerClose(screenName())
        App.instance.isSearchClear = true
        alertBannerView?.visibility = View.GONE
    }

    /**
     * Wires pull-to-refresh, creates the adapter (which attaches itself and the scroll listener to
     * recyclerView) and binds banners from the fields. It requires an attached MainActivity.
     * bindBanners(null) redraws any banners kept from before a view recreation without replacing
     * them.
     */
    private fun initViews() {
        refreshLayout?.run {
            UITools.setupSwipeRefresh(this)
            setOnRefreshListener { refreshOnPull() }
        }

        adapter = HomeAdapter(mainActivity!!, recyclerView)

        appBar?.elevation = mainActivity?.resources?.getDimension(R.dimen.elevation_flat) ?: 0.0f

        bindBanners(null)
        bindAlertBanner()
    }

    private fun refreshOnPull() {
        resetAndReload()
    }

    private fun syncAppBar() {
        if (isAtTop())
            appBar?.l(true, false)
        else
            appBar?.l(false, false)
    }

    /**
     * Stores the current coordinates and stores as the new baseline, resets the paging cursor and
     * starts a full reload; onResume and pull-to-refresh both use it.
     */
    private fun resetAndReload() {
        lastCoords = App.instance.deliveryAddress?.coords ?: LatLng(0.0, 0.0)
        currentStores = App.instance.getFacetOptionsFiltered("sid", true)
        lastShelfId = -1
        loadHomeData(true)
    }

    /**
     * With refresh true, it resets banners and items and requests the first page. With false, it
     * requests the page after lastShelfId, and does nothing while the cursor is -1. The three
     * responses arrive independently and in any order through their callbacks.
     */
    internal fun loadHomeData(refresh: Boolean) {
        if (refresh) {
            topBanner = null
            secondaryBanner = null
            takeoverBanner = null
            val user = App.instance.currentUser

            // With home shelves, the list shows the top categories and a loading marker until
            // shelvesCallback rebuilds it. Without them it stays at the top categories row, and no
            // shelves or brands are requested.
            if (App.instance.hasHomeShelf()) {
                shelvesLoading = true
                items = arrayListOf(TopCatsMarker(), LoadingMarker())
                adapter?.notifyDataSetChanged()
                user?.run {
                    zennetraApi.userOrders(userId, OrderTools.ORDER_STATUSES_INCOMPLETE, ordersCallback)
                }
                zennetraApi.homeBrands(callback = brandsCallback)
                // Called without lastShelfId, unlike the load-more request below.
                zennetraApi.catalogShelves(callback = shelvesCallback)
            } else {
                shelvesLoading = false
                items = arrayListOf(TopCatsMarker())
                adapter?.notifyDataSetChanged()
                user?.run {
                    zennetraApi.userOrders(userId, OrderTools.ORDER_STATUSES_INCOMPLETE, ordersCallback)
                }
            }
        } else if (lastShelfId != -1) {
            // Load more
            shelvesLoading = true
            // shelvesLoading is set before the request so ScrollListener does not issue a second
            // one meanwhile.
            zennetraApi.catalogShelves(
                lastShelfId = lastShelfId, callback = shelvesCallback)
        }
    }

    /**
     * Fills each still-empty banner slot from result by bannerSlot, taking the takeover only under
     * the takeoverTest variation. It then binds the top banner card, the secondary banner row and
     * the takeover view from the fields. A null or empty result rebinds the current fields
     * unchanged.
     */
    private fun bindBanners(result: List<Banner>?) {
        if (!result.isNullOrEmpty()) {
            if (topBanner == null)
                topBanner = result.firstOrNull {
                    it.bannerSlot == "top_banner"
                }
            if (secondaryBanner == null)
                secondaryBanner = result.firstOrNull {
                    it.bannerSlot == "secondary_banner"
                }

            if (takeoverBanner == null && App.instance.toggles.abTests?.takeoverTest == "variation") {
                takeoverBanner = result.firstOrNull {
                    it.bannerSlot == "takeover_bottom"
                }
            }
        }

        if (topBanner != null) {
            topBannerCard?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.home_ad_banner_disclosure)?.visibility =
                if (topBanner!!.isSponsored)
                    View.VISIBLE
                else
                    View.GONE
            // Image source order: a remote imageUrl, else a bundled imageRes (used by the local
            // promo banner in shelvesCallback), else the image is hidden while the card stays
            // visible.
            if (!topBanner?.imageUrl.isNullOrEmpty())
                UITools.load(mainActivity, topBanner?.imageUrl ?: "", topBannerImage,
                    UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
            else if (topBanner?.imageRes != null) {
                topBannerImage?.setImageResource(topBanner!!.imageRes!!)
                topBannerImage?.visibility = View.VISIBLE
            } else {
                topBannerImage?.visibility = View.GONE
            }
            // An impression is tracked on every bind that has a top banner, including the rebind
            // from initViews.
            AnalyticsTracker.instance.trackBannerImpression(screenName(), "Home-Top", topBanner!!)
            topBannerCard?.setOnClickListener { onTopBannerClicked(it) }
        } else {
            topBannerCard?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.home_ad_banner_disclosure)?.visibility = View.GONE
        }

        // Refreshes the first Banner row so BannerViewHolder picks up the loaded image.
        if (!secondaryBanner?.imageUrl.isNullOrEmpty()) {
            adapter?.notifyItemChanged(items.indexOfFirst { it is Banner } )
        }

        // Shown only when the image is set and TimestampTools.canShowTakeover allows that URL,
        // which is also the key onTakeoverDismissed stores its timestamp under.
        if (!takeoverBanner?.imageUrl.isNullOrEmpty() && TimestampTools.canShowTakeover(takeoverBanner!!.imageUrl)) {
            val dismissButton = takeoverView?.findViewById<ImageButton>(R.id.button_dismiss)
            val takeoverImage = takeoverView?.findViewById<ImageView>(R.id.bottom_banner_image)
            UITools.load(mainActivity, takeoverBanner!!.imageUrl, takeoverImage,
                UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
            // Placement falls back to the screen name plus -Takeover when getPlacement gives null,
            // e.g. Authenticated Home-Takeover.
            val placement = takeoverBanner?.getPlacement(screenName()) ?: screenName() + "-Takeover"
            AnalyticsTracker.instance.trackBannerImpression(screenName(), placement, takeoverBanner!!)
            takeoverView?.setOnClickListener { onTakeoverClicked(placement, it) }
            dismissButton?.setOnClickListener { onTakeoverDismissed(placement, it) }
            takeoverView?.visibility = View.VISIBLE
        } else {
            takeoverView?.visibility = View.GONE
        }

        // The activity is told about the takeover banner, null included, on every bind.
        mainActivity?.updateTakeover(screenName(), takeoverBanner)

        mainActivity?.runOnUiThread { stopRefreshingAfterBanners() }
    }

    private fun stopRefreshingAfterBanners() {
        refreshLayout?.isRefreshing = false
    }

    /**
     * Uses the banner held at click time, so a rebind between bind and click changes the target.
     */
    private fun onTopBannerClicked(v: View) {
        topBanner?.run {
            AnalyticsTracker.instance.trackBannerClick(screenName(), "Home-Top", this)
            openLink(clickUrl)
        }
    }

    private fun onTakeoverClicked(placement: String, v: View) {
        takeoverBanner?.run {
            AnalyticsTracker.instance.trackBannerClick(screenName(), placement, this)
            openLink(clickUrl)
        }
    }

    /**
     * Hides the takeover and records the dismissal time under its image URL, which canShowTakeover
     * later receives.
     */
    private fun onTakeoverDismissed(placement: String, v: View) {
        takeoverBanner?.run {
            AnalyticsTracker.instance.trackBannerDismiss(screenName(), placement, this)
            takeoverView?.visibility = View.GONE
            if (!imageUrl.isNullOrEmpty())
                TimestampTools.putSeenTakeoverTimestamp(imageUrl, Calendar.getInstance().timeInMillis)
        }
    }

    /**
     * Renders active orders from the cached list, empty while orders is null; an attached
     * MainActivity is required whenever the holder exists.
     */
    private fun bindActiveOrders() {
        activeOrdersHolder?.run {
            OrderSupportTools.bindActiveOrders(mainActivity!!, orders ?: emptyList<Order>(), this)
        }
        mainActivity?.runOnUiThread { stopRefreshingAfterOrders() }
    }

    private fun stopRefreshingAfterOrders() {
        refreshLayout?.isRefreshing = false
    }

    /**
     * Stores the brands and notifies the row CatalogTools.xthIndexOf finds for the Brands wrapper.
     * Errors are ignored, so BrandsViewHolder keeps that row hidden.
     */
    private val brandsCallback = ZennetraAPI.RequestCallback<List<Brand>>(
            ZennetraAPI.RequestCallback.SuccessListener<List<Brand>> {
                mainActivity?.runOnUiThread {
                    brands = it
                    adapter?.notifyItemChanged(
                        CatalogTools.xthIndexOf(
                            items,
                            0,
                            predicate = { item -> item is ZennetraAPI.Wrappers.Brands }
                        )
                    )
                }
            },
            NoOpErrorListener()
        )

    /**
     * Both outcomes rebind on the UI thread, and on error the previously cached orders are shown
     * again. Results are dropped when the fragment has no main activity.
     */
    private val ordersCallback = ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.UserOrders>(
        ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.UserOrders> {
            mainActivity?.runOnUiThread {
                orders = it?.orders
                bindActiveOrders()
            }
        },
        ZennetraAPI.RequestCallback.ErrorListener {
            mainActivity?.runOnUiThread {
                bindActiveOrders()
            }
        }
    )

    /**
     * Banners are bound only for the first page, while lastShelfId is still -1. This check must
     * come before applyShelves, which advances the cursor. bindBanners must also run first so the
     * rebuild puts the loaded secondaryBanner into the list instead of a placeholder.
     */
    private val shelvesCallback = ZennetraAPI.RequestCallback<ShelvesResponse>(
        ZennetraAPI.RequestCallback.SuccessListener<ShelvesResponse> { response ->
            mainActivity?.runOnUiThread {
                if (lastShelfId == -1) {
                    val address = App.instance.deliveryAddress
                    val toggles = App.instance.toggles
                    // Under the homepageTopBannerPromo variation and outside promo-restricted
                    // states, any server top banner is dropped and a bundled-image banner linking
                    // to /shop takes the top slot.
                    if (toggles.abTests?.homepageTopBannerPromo == "variation"
                        && !toggles.promoCodeRestrictedStates.contains(address?.state)
                    ) {
                        val banners = ArrayList<Banner>()
                        val oldBanners = response?.banners?.filter {
                            it.bannerSlot != "top_banner"
                        } ?: emptyList()
                        banners.addAll(oldBanners)
                        banners.add(
                            Banner(
                                bannerSlot = "top_banner",
                                clickUrl = "/shop",
                                adhocName = "Ad Hoc | HP Banner | Promo Test_Variation | 7.26-7.29",
                                imageRes = R.drawable.app_promo_banner_v2
                            )
                        )
                        bindBanners(banners)
                    } else {
                        bindBanners(response?.banners)
                    }
                }
                applyShelves(response)
            }
        },
        ZennetraAPI.RequestCallback.ErrorListener {
            // An error still runs applyShelves so shelvesLoading is cleared and refreshing stops.
            mainActivity?.runOnUiThread {
                applyShelves(null)
            }
        }
    )

    /**
     * Marker classes carry no data; only their type matters to getItemViewType.
     */
    inner class TopCatsMarker

    inner class ReferFriendMarker

    inner class LoadingMarker

    /**
     * Adapter over the fragment's items; its constructor registers ScrollListener and installs it
     * as the recycler's adapter, so creating it is enough to attach it.
     */
    inner class HomeAdapter(val activity: MainActivity, private val recyclerView: RecyclerView?) :
        RecyclerView.Adapter<ItemViewHolder>() {

        private val className = HomeAdapter::class.java.name
        val content = UITools.Content.SHELVES

        private val scrollListener = ScrollListener(this@RootHomeFragment)

        init {
            recyclerView?.l(scrollListener)
            recyclerView?.adapter = this
        }

        /**
         * Maps each item class to a HomeComponent ordinal, and anything unmatched, including
         * LoadingMarker, becomes LOADING. onCreateViewHolder maps the same ordinals back, so a new
         * row type needs both updated.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return when (item) {
                is TopCatsMarker -> HomeComponent.TOP_LEVEL_CATS.ordinal
                is ReferFriendMarker -> HomeComponent.REFER_FRIEND.ordinal
                is Banner -> HomeComponent.SECONDARY_BANNER.ordinal
                is ShelvesResponse.Shelf -> HomeComponent.SHELF.ordinal
                is ZennetraAPI.Wrappers.Brands -> HomeComponent.BRAND_SHELF.ordinal
                else -> HomeComponent.LOADING.ordinal
            }
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return when (viewType) {
                HomeComponent.TOP_LEVEL_CATS.ordinal -> TopCatsViewHolder(activity, parent)
                HomeComponent.REFER_FRIEND.ordinal -> ReferFriendViewHolder(activity, parent)
                HomeComponent.SECONDARY_BANNER.ordinal -> BannerViewHolder(activity, parent)
                HomeComponent.SHELF.ordinal -> ShelvesViewHolder(activity, parent)
                HomeComponent.BRAND_SHELF.ordinal -> BrandsViewHolder(activity, parent)
                else -> LoaderViewHolder(activity, parent)
            }
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(position)
        }

        /**
         * One listener serves all eight cards and dispatches by view id.
         */
        inner class TopCatsViewHolder(context: Context, parent: ViewGroup): ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.root_home_top_level_cats, parent, false)
        ), View.OnClickListener {

            private val gridLayout = v.findViewById<GridLayout>(R.id.root_home_topcat_grid)
            private val beerCard = v.findViewById<CardView>(R.id.home_topcat_beer)
            private val wineCard = v.findViewById<CardView>(R.id.home_topcat_wine)
            private val liquorCard = v.findViewById<CardView>(R.id.home_topcat_liquor)
            private val extrasCard = v.findViewById<CardView>(R.id.home_topcat_extras)
            private val seltzerCard = v.findViewById<CardView>(R.id.home_topcat_seltzer)
            private val ciderCard = v.findViewById<CardView>(R.id.home_topcat_cider)
            private val localCard = v.findViewById<CardView>(R.id.home_topcat_local)
            private val dealsCard = v.findViewById<CardView>(R.id.home_topcat_deals)

            init {
                beerCard.setOnClickListener(this)
                wineCard.setOnClickListener(this)
                liquorCard.setOnClickListener(this)
                extrasCard.setOnClickListener(this)
                seltzerCard.setOnClickListener(this)
                ciderCard.setOnClickListener(this)
                localCard.setOnClickListener(this)
                dealsCard.setOnClickListener(this)
            }

            /**
             * Category cards go through the delayed browse with their cid; Local and Deals are
             * tracked here and open their own screens immediately.
             */
            override fun onClick(v: View?) {
                when (v?.id) {
                    beerCard.id -> browseCategoryDelayed(2)
                    wineCard.id -> browseCategoryDelayed(3)
                    liquorCard.id -> browseCategoryDelayed(4)
                    extrasCard.id -> browseCategoryDelayed(5)
                    seltzerCard.id -> browseCategoryDelayed(197556)
                    ciderCard.id -> browseCategoryDelayed(14)
                    localCard.id -> {
                        AnalyticsTracker.instance.trackCategorySelected(activity, "Local")
                        activity.openLocal()
                    }
                    dealsCard.id -> {
                        AnalyticsTracker.instance.trackCategorySelected(activity, "Deals")
                        activity.openDeals()
                    }
                }
            }
        }

        inner class ReferFriendViewHolder(context: Context, parent: ViewGroup):
            ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.root_home_refer_friend, parent, false)
            ),
            View.OnClickListener {

            private val card = v.findViewById<CardView>(R.id.root_home_refer_friend_card)

            init {
                card.setOnClickListener(this)
            }

            /**
             * Shown only to logged-in users whose delivery state is not in
             * promoCodeRestrictedStates; an empty list shows it to every logged-in user.
             */
            override fun bind(position: Int) {
                val address = App.instance.deliveryAddress

                val toggles = App.instance.toggles
                if (App.instance.isLoggedIn) {
                    if (Tools.notEmpty(toggles.promoCodeRestrictedStates)) {
                        if (toggles.promoCodeRestrictedStates.contains(address?.state)) card.visibility = View.GONE else card.visibility =
                            View.VISIBLE
                    } else card.visibility = View.VISIBLE
                } else {
                    card.visibility = View.GONE
                }
                applyLayoutParams(card)
            }

            override fun onClick(v: View) {
                activity.openReferFriend()
            }
        }

        inner class BannerViewHolder(context: Context, parent: ViewGroup) : ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.category_banner, parent, false)
        ), View.OnClickListener {
            private val card = v.findViewById<CardView>(R.id.category_banner_layout)
            private val imageView = v.findViewById<ImageView>(R.id.category_banner_image)

            init {
                card.setOnClickListener(this)
            }

            /**
             * Reads the fragment's secondaryBanner field rather than the item at position, so a
             * later bindBanners result appears on rebind.
             */
            override fun bind(position: Int) {
                if (!secondaryBanner?.imageUrl.isNullOrEmpty()) {
                    card.visibility = View.VISIBLE
                    UITools.load(activity, secondaryBanner!!.imageUrl ?: "", imageView,
                        UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                } else {
                    card.visibility = View.GONE
                }
                applyLayoutParams(card)
            }

            /**
             * The click takes its URL from the Banner stored in items, while analytics uses the
             * secondaryBanner field.
             */
            override fun onClick(v: View) {
                val banner = items[bindingAdapterPosition] as Banner
                if (Tools.notEmpty(banner.clickUrl)) {
                    AnalyticsTracker.instance.trackBannerClick(screenName(), "Home-Secondary", secondaryBanner!!)
                    openLink(banner.clickUrl)
                }
            }
        }

        inner class ShelvesViewHolder(context: Context, parent: ViewGroup) : ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.shelves_scroller, parent, false)
        ), View.OnClickListener {

            private val titleView = v.findViewById<TextView>(R.id.shelves_scroller_title)
            private val sponsoredView = v.findViewById<TextView>(R.id.shelves_scroller_sponsored)
            private val recyclerView = v.findViewById<RecyclerView>(R.id.shelves_scroller_recycler)
            private val linkButton = v.findViewById<TextView>(R.id.shelves_scroller_button)

            init {
                linkButton.setOnClickListener(this)
            }

            /**
             * A new CatalogShelfAdapter is built on each bind for the inner recycler; its two
             * callbacks report clicks and impressions with 1-based item and shelf positions.
             */
            override fun bind(position: Int) {
                val shelf = items[position] as ShelvesResponse.Shelf

                titleView.text = shelf.name
                val name = shelf.name ?: "Shelf"
                // The adapter attaches itself to the given recycler
                CatalogShelfAdapter(
                    activity, this@RootHomeFragment, recyclerView, shelf.name ?: "Shelf",
                    content, shelf.catalogItems as ArrayList<CatalogItem>,
                    { pos, viewType ->
                        (viewType as? CatalogItem)?.let { catalogItem ->
                            val shelfPosition =
                                items
                                    .filterIsInstance<ShelvesResponse.Shelf>()
                                    .indexOf(shelf) + 1
                            // Shelf position counts only Shelf rows: the third Shelf in items
                            // reports 3 even though marker rows come before it.
                            AnalyticsTracker.instance.trackShelfItemClick(
                                screenName(),
                                name,
                                AnalyticsTracker.ViewType.SHELF,
                                catalogItem,
                                pos + 1,
                                shelfPosition,
                                shelf.link?.href,
                                shelf.shelfId,
                                optimizerMetadata = optimizerMetadata)
                        }
                    },
                    { pos, viewType ->
                        (viewType as? CatalogItem)?.let { catalogItem ->
                            val shelfPosition =
                                items
                                    .filterIsInstance<ShelvesResponse.Shelf>()
                                    .indexOf(shelf) + 1

                            AnalyticsTracker.instance.trackShelfItemImpression(
                                screenName(),
                                name,
                                AnalyticsTracker.ViewType.SHELF,
                                catalogItem,
                                pos + 1,
                                shelfPosition,
                                shelf.link?.href,
                                shelf.shelfId,
                                optimizerMetadata = optimizerMetadata)
                        }
                    })

                // The View more button appears only when the link, its href and its text are all
                // non-empty.
                if (shelf.link != null) {
                    if(!shelf.link.href.isNullOrEmpty()) {
                        if(!shelf.link.text.isNullOrEmpty()) {
                            linkButton.visibility = View.VISIBLE
                            linkButton.text = shelf.link.text
                        } else {
                            linkButton.visibility = View.GONE
                        }
                    } else {
                        linkButton.visibility = View.GONE
                    }
                } else {
                    linkButton.visibility = View.GONE
                }

                // isSponsored is nullable, and only an explicit true shows the label.
                if (shelf.isSponsored == true) {
                    sponsoredView.visibility = View.VISIBLE
                } else {
                    sponsoredView.visibility = View.GONE
                }

                applyLayoutParams(itemView)
            }

            override fun onClick(p0: View?) {
                val shelf = items[bindingAdapterPosition] as ShelvesResponse.Shelf
                AnalyticsTracker.instance.trackShelfViewMore(
                    activity, screenName(), "Home", shelf.name ?: "")
                openLink("shopapp://" + shelf.link?.href)
            }
        }

        inner class BrandsViewHolder(context: Context, parent: ViewGroup) : ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.shelves_scroller, parent, false)
        ) {

            private val titleView = v.findViewById<TextView>(R.id.shelves_scroller_title)
            private val sponsoredView = v.findViewById<TextView>(R.id.shelves_scroller_sponsored)
            private val recyclerView = v.findViewById<RecyclerView>(R.id.shelves_scroller_recycler)
            private val linkButton = v.findViewById<TextView>(R.id.shelves_scroller_button)

            /**
             * The snap helper is attached once per holder, while the brand adapter is replaced on
             * each bind.
             */
            init {
                val snapHelper = GravitySnapHelper(Gravity.START, false)
                snapHelper.attachToRecyclerView(recyclerView)
            }

            /**
             * Hidden, with zero size through applyLayoutParams, until brandsCallback supplies a
             * non-empty list.
             */
            override fun bind(position: Int) {
                if (!brands.isNullOrEmpty()) {
                    itemView.visibility = View.VISIBLE
                    linkButton.visibility = View.GONE
                    sponsoredView.visibility = View.GONE
                    titleView.text = getString(R.string.root_home_featured_brands)
                    recyclerView.adapter = BrandAdapter(this@RootHomeFragment, brands ?: emptyList())
                } else {
                    itemView.visibility = View.GONE
                }
                applyLayoutParams(itemView)
            }
        }

        inner class LoaderViewHolder(context: Context, parent: ViewGroup) : ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.product_list_loader, parent, false)
        )
    }
}
