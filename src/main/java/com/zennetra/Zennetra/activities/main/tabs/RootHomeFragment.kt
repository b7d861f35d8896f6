/*
 * Builds the home tab as one vertical RecyclerView whose rows mirror `components`, an ordered list
 * of (Component, contents) pairs in which most slots start with empty placeholder contents.
 * setupComponents picks the row list by login state, and requestComponents asks the activity once
 * per component kind through mActivity.homeRequest. Results come back on the Otto bus as
 * HomeComponentEvent, and setComponentContents writes them into every matching slot and notifies
 * those rows. HomeAdapter turns each Component into a view type, holder and bind method, and the
 * bind methods hide rows whose contents are too thin and shrink them with updateVisibility. The
 * bus is registered only between onResume and onPause, and onResume rebuilds everything when login
 * state, store coordinates or fulfillment type differ from the snapshot taken at the last load.
 */
package com.zennetra.Zennetra.activities.main.tabs

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.adapters.BaseCatalogAdapter
import com.zennetra.Zennetra.adapters.StaticProductAdapter
import com.zennetra.Zennetra.analytics.AnalyticsHelper
import com.zennetra.Zennetra.analytics.ApHelper
import com.zennetra.Zennetra.events.HomeComponentEvent
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.HomeGiftingImage
import com.zennetra.Zennetra.model.HomeHeaderImage
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.OrderItem
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderSupportTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.VoysisTools
import com.google.android.gms.maps.model.LatLng
import com.squareup.otto.Subscribe

/**
 * The fragment is also a View.OnClickListener so the six top-level category cards in
 * vhTopLevelCats can share its onClick, which dispatches by view id.
 */
class RootHomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Kinds of home rows. Each kind maps to exactly one HomeAdapter view type, but a kind can fill
     * several rows: COLLECTION appears four times in the logged-in list and three times in the
     * logged-out list built by setupComponents.
     */
    enum class Component {
        HEADER_IMAGE, ACTIVE_ORDERS, TOP_LEVEL_CATS, GIFTING,
        VOICE_SEARCH, PAST_PURCHASES, SAVED_ITEMS, REFER_FRIEND,
        RECOMMENDED,  TOP_PICKS,  LOCAL,  DEALS, COLLECTION
    }

    /**
     * Assigned in onCreateView. onHomeComponentEvent and reloadEverything use it, and they can
     * only be reached after the view exists because the bus is registered in onResume.
     */
    private lateinit var swipeLayout: SwipeRefreshLayout
    /**
     * Also assigned in onCreateView; it gets the same homeAdapter instance each time the view is
     * recreated.
     */
    private lateinit var homeRecycler: RecyclerView

    /**
     * Created once per fragment and reads `components` directly, so whenever that list is
     * reassigned or edited, the adapter must be notified before the next layout.
     */
    private val homeAdapter = HomeAdapter()

    /**
     * Index of the first fully visible past-purchase item, saved in onPause and applied once on
     * the next bindPastPurchases, which then resets it to 0.
     */
    private var pastPurchasesPosition = 0
    /**
     * Same as pastPurchasesPosition, but for the saved-items scroller.
     */
    private var savedItemsPosition = 0
    /**
     * Index in `components` of the final COLLECTION row, the only row whose "view all" link is
     * shown. It is -1 when the list has no COLLECTION entry.
     */
    private var lastCollectionPosition = 0

    /**
     * Captured while binding the scroller rows so that onPause can read their scroll positions.
     * They stay null until those rows have been bound with enough items.
     */
    private var pastPurchasesLayoutManager: LinearLayoutManager? = null
    private var savedItemsLayoutManager: LinearLayoutManager? = null

    /**
     * These three fields snapshot the inputs the home content depends on. onResume compares them
     * with live App values to decide whether a full reload is needed.
     */
    private var currentLoggedIn: Boolean = false
    private var currentCoords: LatLng
    private var currentFulfillment: Tools.FulfillmentType

    /**
     * Row model, in on-screen order. The second value holds a HomeHeaderImage, HomeGiftingImage,
     * ArrayList<Order>, ArrayList<CatalogItem>, Collection or a bare Any, depending on the kind,
     * and each bind method casts it to the type it expects.
     */
    private lateinit var components: MutableList<Pair<Component, Any>>

    /**
     * Scroller rows (past purchases, saved items) are hidden when they have fewer than this many
     * items, e.g. 2 saved items leave the row gone.
     */
    private val minItemsScroller = 3
    /**
     * Scroller lists are cut to their first 10 entries before they are stored, so a list of 25
     * past purchases shows 10.
     */
    private val maxItemsScroller = 10
    /**
     * Grid cards need at least this many items and show exactly the first four, one per corner
     * cell.
     */
    private val maxItemsGrid = 4

    /**
     * Takes the snapshot when the fragment is constructed, so the first onResume reloads only if
     * something changed between construction and resume.
     */
    init {
        currentCoords = App.get().addressForStoreResolution.coords
        currentLoggedIn = App.get().userLoggedIn()
        currentFulfillment = App.get().selectedFulfillmentType
    }

    /**
     * Rows are set up and requested here rather than in onCreateView, so recreating the view
     * reuses the loaded contents instead of fetching again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupComponents()
        requestComponents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_root_home, container, false)
        // Called with false on every view creation, before the views are looked up.
        shouldHideServiceAlert(false)

        swipeLayout = v.findViewById(R.id.root_home_swipe_layout)
        homeRecycler = v.findViewById(R.id.root_home_recycler)

        // Must run after both findViewById calls, because init uses swipeLayout and homeRecycler.
        init()

        return v
    }

    private fun init() {
        // init swipe layout
        UITools.setupSwipeRefresh(swipeLayout)
        // A pull-to-refresh rebuilds and re-requests every row. The spinner is cleared in
        // onHomeComponentEvent when the first result arrives.
        swipeLayout.setOnRefreshListener { reloadEverything() }

        // init home rv
        homeRecycler.adapter = homeAdapter
    }

    /**
     * Chooses the row list from the live login state and then finds the last COLLECTION index.
     * Logged-in users also get active orders, past purchases, saved items, refer-a-friend and
     * recommended rows, and each product row is followed by a COLLECTION slot.
     */
    private fun setupComponents() {

        components = if (App.get().userLoggedIn()) {
            // Saved items are seeded from the App's favorites, so that row can show before any
            // request returns. The list is trimmed to maxItemsScroller and copied into a new
            // ArrayList, so the row does not hold a view into the App's list.
            val savedItems = App.get().favoriteItems
            mutableListOf(
                    Pair(Component.HEADER_IMAGE, HomeHeaderImage("", "")),
                    Pair(Component.ACTIVE_ORDERS, ArrayList<Order>()),
                    Pair(Component.TOP_LEVEL_CATS, Any()),
                    Pair(Component.GIFTING, HomeGiftingImage("", "")),
                    Pair(Component.VOICE_SEARCH, Any()),
                    Pair(Component.PAST_PURCHASES, ArrayList<CatalogItem>()),
                    Pair(Component.SAVED_ITEMS, ArrayList<CatalogItem>(savedItems.subList(0, Math.min(savedItems.size, maxItemsScroller)))),
                    Pair(Component.REFER_FRIEND, Any()),
                    Pair(Component.RECOMMENDED, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()),
                    Pair(Component.TOP_PICKS, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()),
                    Pair(Component.LOCAL, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()),
                    Pair(Component.DEALS, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()))
        } else {
            // Logged-out list: 10 rows, with no order, purchase, saved, referral or recommended
            // rows.
            mutableListOf(
                    Pair(Component.HEADER_IMAGE, HomeHeaderImage("", "")),
                    Pair(Component.TOP_LEVEL_CATS, Any()),
                    Pair(Component.GIFTING, HomeGiftingImage("", "")),
                    Pair(Component.VOICE_SEARCH, Any()),
                    Pair(Component.TOP_PICKS, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()),
                    Pair(Component.LOCAL, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()),
                    Pair(Component.DEALS, ArrayList<CatalogItem>()),
                    Pair(Component.COLLECTION, com.zennetra.Zennetra.model.Collection()))
        }

        // find last collection to establish the view all btn
        lastCollectionPosition = -1
        // The iterator starts past the end and walks backwards. After previous() returns an
        // element, nextIndex() is that element's index. In the 16-row logged-in list, the last
        // element is COLLECTION at index 15, so lastCollectionPosition becomes 15. In the 10-row
        // logged-out list it becomes 9.
        val listItr = components.listIterator(components.size)
        while (listItr.hasPrevious()) {
            if (listItr.previous().first == Component.COLLECTION) {
                lastCollectionPosition = listItr.nextIndex()
                break
            }
        }
    }

    /**
     * Refreshes the snapshot first, so that later onResume checks compare against the values this
     * reload used. Then it rebuilds the rows the same way onCreate does.
     */
    private fun reloadEverything() {
        currentCoords = App.get().addressForStoreResolution.coords
        currentLoggedIn = App.get().userLoggedIn()
        currentFulfillment = App.get().selectedFulfillmentType

        // Emptying the list and notifying makes the adapter report zero rows, so the old rows are
        // dropped before the new placeholders are built.
        components = ArrayList()
        homeAdapter.notifyDataSetChanged()

        // scroll to top
        homeRecycler.scrollToPosition(0)

        // setupComponents assigns a new list with placeholder contents, and requestComponents asks
        // for fresh data for every kind in it.
        setupComponents()
        requestComponents()
    }

    /**
     * Sends one request per non-COLLECTION row and a single request for COLLECTION however many
     * slots exist, because setComponentContents spreads one returned list across all COLLECTION
     * slots in order. That gives 13 requests when logged in (12 other rows plus one) and 8 when
     * logged out.
     */
    private fun requestComponents() {
        var hitFirstCollection = false
        for (c in components) {
            if (!hitFirstCollection && c.first == Component.COLLECTION) {
                hitFirstCollection = true
                mActivity.homeRequest(this, c.first)
            } else if (c.first != Component.COLLECTION) {
                mActivity.homeRequest(this, c.first)
            }
        }
    }

    /**
     * Linear scan by unitPriceRaw. The strict > keeps the earliest item on ties, and an empty list
     * gives null. Used for the image on the single-order card.
     */
    private fun getMostExpensiveItem(orderItems: List<OrderItem>): OrderItem? {
        var mostExpensive: OrderItem? = null
        for (oi in orderItems) {
            if (mostExpensive == null || oi.unitPriceRaw > mostExpensive.unitPriceRaw) {
                mostExpensive = oi
            }
        }
        return mostExpensive
    }

    /**
     * Same scan as getMostExpensiveItem, but across every store order of every order. Null
     * storeOrders or orderItems are skipped, and the result is null when no order has any items.
     * Used for the multi-order card image.
     */
    private fun getMostExpensiveItemFromOrder(orders: List<Order>): OrderItem? {
        var mostExpensive: OrderItem? = null
        for (o in orders) {
            if (o.storeOrders != null)
                for (so in o.storeOrders.orEmpty())
                    for (oi in so.orderItems.orEmpty())
                        if (mostExpensive == null || oi.unitPriceRaw > mostExpensive.unitPriceRaw)
                            mostExpensive = oi
        }
        return mostExpensive
    }

    /******************************** contents ********************************/

    fun setComponentContents(component: Component, contents: Any) {

        // index into the collections list for successive COLLECTION slots
        var extraImpressionPosition = 0

        // replace item contents and notify
        val notifyPositions = mutableListOf<Int>()
        // Walks every row, and for each row whose kind matches, records its index and replaces its
        // contents. The notifications are sent after the loop, so each matching row is redrawn
        // once. Replacing by index while iterating is allowed because set does not change the
        // list's size.
        var position = 0
        for (c in components) {
            if (c.first == component) {
                notifyPositions.add(position)
                // The contents are stored as received, and the cast to the type each bind expects
                // happens later in the bind methods. A wrongly typed payload therefore fails when
                // its row is bound, not here.
                when (component) {

                    Component.HEADER_IMAGE -> components[position] = Pair(component, contents)

                    Component.ACTIVE_ORDERS -> components[position] = Pair(component, contents)

                    Component.TOP_LEVEL_CATS -> components[position] = Pair(component, contents)

                    Component.VOICE_SEARCH -> components[position] = Pair(component, contents)

                    Component.GIFTING -> components[position] = Pair(component, contents)

                    // Stores a copy holding the first maxItemsScroller entries. A 4-item list is
                    // kept whole; a 30-item list becomes its first 10.
                    Component.PAST_PURCHASES -> {
                        @Suppress("UNCHECKED_CAST")
                        val pastPurchases = contents as ArrayList<CatalogItem>
                        components[position] = Pair(component, ArrayList<CatalogItem>(pastPurchases.subList(0, Math.min(pastPurchases.size, maxItemsScroller))))
                    }

                    Component.SAVED_ITEMS -> {
                        @Suppress("UNCHECKED_CAST")
                        val savedItems = contents as ArrayList<CatalogItem>
                        components[position] = Pair(component, ArrayList<CatalogItem>(savedItems.subList(0, Math.min(savedItems.size, maxItemsScroller))))
                    }

                    Component.REFER_FRIEND -> components[position] = Pair(component, contents)

                    // Grid lists are stored untrimmed, and bindRecommended reads only indices 0 to
                    // 3. The impression event, though, receives the whole list that arrived.
                    Component.RECOMMENDED -> {
                        components[position] = Pair(component, contents)

                        @Suppress("UNCHECKED_CAST")
                        AnalyticsHelper.gaCatalogProductImpression(mActivity,
                                contents as ArrayList<CatalogItem>,
                                UITools.getProductListName(UITools.Content.HOME_RECOMMENDED),
                                UITools.getScreenName(UITools.Content.HOME_RECOMMENDED))
                    }

                    // Same as RECOMMENDED, with the top-picks list and screen names.
                    Component.TOP_PICKS -> {
                        components[position] = Pair(component, contents)

                        @Suppress("UNCHECKED_CAST")
                        AnalyticsHelper.gaCatalogProductImpression(mActivity,
                                contents as ArrayList<CatalogItem>,
                                UITools.getProductListName(UITools.Content.HOME_TOP_PICKS),
                                UITools.getScreenName(UITools.Content.HOME_TOP_PICKS))
                    }

                    // Same as RECOMMENDED, with the local list and screen names.
                    Component.LOCAL -> {
                        components[position] = Pair(component, contents)

                        @Suppress("UNCHECKED_CAST")
                        AnalyticsHelper.gaCatalogProductImpression(mActivity,
                                contents as ArrayList<CatalogItem>,
                                UITools.getProductListName(UITools.Content.HOME_LOCAL),
                                UITools.getScreenName(UITools.Content.HOME_LOCAL))
                    }

                    // Same as RECOMMENDED, with the deals list and screen names.
                    Component.DEALS -> {
                        components[position] = Pair(component, contents)

                        @Suppress("UNCHECKED_CAST")
                        AnalyticsHelper.gaCatalogProductImpression(mActivity,
                                contents as ArrayList<CatalogItem>,
                                UITools.getProductListName(UITools.Content.HOME_DEALS),
                                UITools.getScreenName(UITools.Content.HOME_DEALS))
                    }

                    // Here the contents are a list of collections, and the k-th COLLECTION slot
                    // gets element k. With four logged-in slots and two collections returned, the
                    // slots at 9 and 11 are filled, while 13 and 15 keep their empty Collection,
                    // are still notified, and are then hidden by bindCollection.
                    Component.COLLECTION -> {
                        @Suppress("UNCHECKED_CAST")
                        val collectionsList = contents as ArrayList<Any>
                        // A slot is filled only if element k exists and is a Collection. Otherwise
                        // the slot keeps its placeholder and the counter does not advance, so
                        // later slots test the same element again.
                        if (Tools.notEmpty(collectionsList) && extraImpressionPosition < collectionsList.size && collectionsList[extraImpressionPosition] is com.zennetra.Zennetra.model.Collection) {
                            components[position] = Pair(component, collectionsList[extraImpressionPosition])
                            extraImpressionPosition++
                        }
                    }
                }
            }
            // Position tracks the index of `c`, because the loop visits rows in list order.
            position++
        }

        // update the UI
        for (p in notifyPositions) homeAdapter.notifyItemChanged(p)
    }

    /******************************** transitions ********************************/

    fun productGridClick(catItem: CatalogItem, contentType: UITools.Content) {
        // Uses the label of the first badge, or an empty string when the item has no badges.
        val badge = if (Tools.notEmpty(catItem.badges)) catItem.badges[0].label else ""
        mActivity.openProductPage(catItem.catalogItemId,catItem.name,badge)

        // analytics
        val screenName = UITools.getScreenName(contentType)
        // The screen and list names come from the same UITools mapping that setComponentContents
        // uses for impressions, so clicks and impressions share labels.
        val productListName = UITools.getProductListName(contentType)
        AnalyticsHelper.gaProductClick(mActivity,
                screenName,
                productListName,
                catItem.catalogItemId,null, catItem)
        // Adds an ApHelper event for the four home grid contents. Any other content type gets only
        // the GA product click.
        when (contentType) {
            UITools.Content.HOME_TOP_PICKS -> ApHelper.event(ApHelper.eventHomeTopProd)
            UITools.Content.HOME_LOCAL -> ApHelper.event(ApHelper.eventHomeLocalProd)
            UITools.Content.HOME_RECOMMENDED -> ApHelper.event(ApHelper.eventHomeRecsProd)
            UITools.Content.HOME_DEALS -> ApHelper.event(ApHelper.eventHomeDealsProd)
            else -> {
            }
        }
    }

    //this is for hiding certain parts of the home page layout.
    fun updateVisibility(v: View) {
        // A row marked GONE still occupies a RecyclerView slot, so its size and margins are forced
        // to zero to leave no gap. A visible row gets wrap-content height, full width, and margins
        // chosen by view id. If the view has no layout params, fresh MarginLayoutParams are used,
        // and the casts below expect MarginLayoutParams.
        val layout = v.layoutParams ?: ViewGroup.MarginLayoutParams(0, 0)
        if (v.visibility == View.GONE) {
            layout.height = 0
            layout.width = 0
            (layout as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)

        } else {
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT

            // margins in pixels, read from dimension resources
            val spacingTiny = mActivity.resources.getDimension(R.dimen.spacing_tiny).toInt()
            val spacingXSM = mActivity.resources.getDimension(R.dimen.spacing_xxxsmall).toInt()
            val spacingXS = mActivity.resources.getDimension(R.dimen.spacing_xxsmall).toInt()

            // setMargins takes left, top, right, bottom. Ids not listed here keep whatever margins
            // their layout params already had.
            when (v.id) {
                R.id.root_home_active_order_card,
                R.id.root_home_refer_friend_card,
                R.id.v4_search_voice_card,
                R.id.card_collection,
                R.id.card_product_grid ->
                    (layout as ViewGroup.MarginLayoutParams).setMargins(spacingXS, spacingTiny, spacingXS, spacingXS)

                R.id.root_home_header_image ->
                    (layout as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, spacingXS)

                R.id.root_home_topcat_grid ->
                    (layout as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, spacingXSM)

                R.id.root_home_scroller_layout ->
                    (layout as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
            }
        }
        // Assigning the params back to the view is what applies the new size and margins.
        v.layoutParams = layout
    }

    /**
     * An orderID of -1 stands for "no single order" and opens order history filtered to incomplete
     * statuses. Any other id opens that order through OrderSupportTools.
     */
    private fun goToOrder(orderID: Int) {
        // The work is handed to delayed as a Runnable and checks mActivity again inside it before
        // using it.
        delayed(Runnable {
            if (mActivity != null) {

                AnalyticsHelper.gaActiveOrderTapped(mActivity)

                if (orderID != -1)
                    OrderSupportTools.goToOrder(mActivity, orderID)
                else
                    mActivity.openOrderHistory(OrderTools.ORDER_STATUSES_INCOMPLETE)
            }
        })
    }

    /**
     * Maps a top-category id to a GA label and browses by a "cid" facet carrying the id as a
     * string. For example, goToBrowse(3) logs "Wine" and browses Facet("cid", "3").
     */
    private fun goToBrowse(id: Int) {
        delayed(Runnable {
            if (mActivity != null) {

                var valid = true
                var gaCat = ""
                // Ids -1, 0 and 1 are rejected outright. An id missing from this when still
                // browses but sends no GA event, because gaCat stays empty.
                when (id) {
                    -1, 0, 1 -> valid = false
                    2 -> gaCat = "Beer"
                    3 -> gaCat = "Wine"
                    4 -> gaCat = "Liquor"
                    5 -> gaCat = "Extras"
                }

                if (valid) {
                    if (Tools.notEmpty(gaCat)) AnalyticsHelper.gaTopLevelCategory(mActivity, gaCat)
                    mActivity.browseByFacet(Facet("cid", "" + id), UITools.Content.BROWSE)
                }
            }
        })
    }

    /******************************** view holders ********************************/

    inner class HomeAdapter : BaseCatalogAdapter() {

        /**
         * One view-type constant per Component, numbered 1 to 13. getItemViewType and
         * onBindViewHolder must stay in step with these values.
         */
        val TYPE_HEADER_IMAGE = 1
        val TYPE_ACTIVE_ORDERS = 2
        val TYPE_TOP_LEVEL_CATS = 3
        val TYPE_GIFTING = 4
        val TYPE_VOICE_SEARCH = 5
        val TYPE_PAST_PURCHASES = 6
        val TYPE_SAVED_ITEMS = 7
        val TYPE_REFER_FRIEND = 8
        val TYPE_RECOMMENDED = 9
        val TYPE_TOP_PICKS = 10
        val TYPE_LOCAL = 11
        val TYPE_DEALS = 12
        val TYPE_COLLECTION = 13

        /**
         * The view type is derived from the row's kind alone, so all COLLECTION rows share one
         * type and can recycle each other's holders.
         */
        override fun getItemViewType(position: Int): Int {

            return when (components[position].first) {
                Component.HEADER_IMAGE -> TYPE_HEADER_IMAGE
                Component.ACTIVE_ORDERS -> TYPE_ACTIVE_ORDERS
                Component.TOP_LEVEL_CATS -> TYPE_TOP_LEVEL_CATS
                Component.GIFTING -> TYPE_GIFTING
                Component.VOICE_SEARCH -> TYPE_VOICE_SEARCH
                Component.PAST_PURCHASES -> TYPE_PAST_PURCHASES
                Component.SAVED_ITEMS -> TYPE_SAVED_ITEMS
                Component.REFER_FRIEND -> TYPE_REFER_FRIEND
                Component.RECOMMENDED -> TYPE_RECOMMENDED
                Component.TOP_PICKS -> TYPE_TOP_PICKS
                Component.LOCAL -> TYPE_LOCAL
                Component.DEALS -> TYPE_DEALS
                Component.COLLECTION -> TYPE_COLLECTION
            }
        }

        /**
         * Inflates the layout that matches each view type and wraps it in its holder. Both
         * scroller kinds share root_home_scroller, and the four grid kinds share
         * card_product_grid.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZennetraBaseRecyclerViewHolder {

            val viewHolder: ZennetraBaseRecyclerViewHolder

            if (viewType == TYPE_HEADER_IMAGE) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_header_image, parent, false)
                viewHolder = vhHeaderImage(view)

            } else if (viewType == TYPE_ACTIVE_ORDERS) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_active_order, parent, false)
                viewHolder = vhActiveOrders(view)

            } else if (viewType == TYPE_TOP_LEVEL_CATS) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_top_level_cats, parent, false)
                viewHolder = vhTopLevelCats(view)

            } else if (viewType == TYPE_GIFTING) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_gifting, parent, false)
                viewHolder = vhGifting(view)

            } else if (viewType == TYPE_VOICE_SEARCH) {

                // The voice-search holder is built by VoysisTools from the fragment rather than
                // inflated here.
                viewHolder = VoysisTools.voiceSearchViewHolder(this@RootHomeFragment)

            } else if (viewType == TYPE_PAST_PURCHASES) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_scroller, parent, false)
                viewHolder = vhPastPurchases(view)

            } else if (viewType == TYPE_SAVED_ITEMS) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_scroller, parent, false)
                viewHolder = vhSavedItems(view)

            } else if (viewType == TYPE_REFER_FRIEND) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.root_home_refer_friend, parent, false)
                viewHolder = vhReferFriend(view)

            } else if (viewType == TYPE_RECOMMENDED) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.card_product_grid, parent, false)
                viewHolder = vhRecommended(view)

            }  else if (viewType == TYPE_TOP_PICKS) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.card_product_grid, parent, false)
                viewHolder = vhTopPicks(view)

            } else if (viewType == TYPE_LOCAL) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.card_product_grid, parent, false)
                viewHolder = vhLocal(view)

            } else if (viewType == TYPE_DEALS) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.card_product_grid, parent, false)
                viewHolder = vhDeals(view)

            } else if (viewType == TYPE_COLLECTION) {

                val view = LayoutInflater.from(mActivity).inflate(R.layout.v4_card_collection, parent, false)
                viewHolder = vhCollection(view)

            } else {

                // An unknown view type gets a bare empty View. onBindViewHolder has no branch for
                // it, so it binds nothing.
                viewHolder = ZennetraBaseRecyclerViewHolder(View(mActivity))
            }
            return viewHolder
        }

        /**
         * Each cast matches the holder class onCreateViewHolder made for the same view type, so
         * the two methods must change together.
         */
        override fun onBindViewHolder(viewHolder: ZennetraBaseRecyclerViewHolder, position: Int) {

            when (getItemViewType(position)) {

                TYPE_HEADER_IMAGE -> bindHeaderImage(viewHolder as vhHeaderImage, position)
                TYPE_ACTIVE_ORDERS -> bindActiveOrders(viewHolder as vhActiveOrders, position)
                TYPE_TOP_LEVEL_CATS -> bindTopLevelCats(viewHolder as vhTopLevelCats, position)
                TYPE_GIFTING -> bindGifting(viewHolder as vhGifting, position)
                TYPE_VOICE_SEARCH -> bindVoiceSearch(viewHolder as VoysisTools.Companion.vhVoiceSearch, position)
                TYPE_PAST_PURCHASES -> bindPastPurchases(viewHolder as vhPastPurchases, position)
                TYPE_SAVED_ITEMS -> bindSavedItems(viewHolder as vhSavedItems, position)
                TYPE_REFER_FRIEND -> bindReferFriend(viewHolder as vhReferFriend, position)
                TYPE_RECOMMENDED -> bindRecommended(viewHolder as vhRecommended, position)
                TYPE_TOP_PICKS -> bindTopPicks(viewHolder as vhTopPicks, position)
                TYPE_LOCAL -> bindLocal(viewHolder as vhLocal, position)
                TYPE_DEALS -> bindDeals(viewHolder as vhDeals, position)
                TYPE_COLLECTION -> bindCollection(viewHolder as vhCollection, position)
            }
        }

        /**
         * The count follows `components` directly, which is why reloadEverything empties the list
         * before notifying.
         */
        override fun getItemCount(): Int {
            return components.size
        }
    }

    // root view holder
    open class HomeComponent(view: View) : ZennetraBaseRecyclerViewHolder(view), View.OnClickListener {
        /**
         * Default no-op click handler. Subclasses override it only where they register themselves
         * as a listener.
         */
        override fun onClick(v: View) {}
    }

    /******************************** headers ********************************/

    inner class vhHeaderImage(view: View) : HomeComponent(view) {
        /**
         * The card is the click target, and its id also selects the header margins in
         * updateVisibility.
         */
        val card: CardView = view.findViewById(R.id.root_home_header_image)
        val constraint : ConstraintLayout = view.findViewById(R.id.v4_card_header_constraint)
        val image: ImageView = view.findViewById(R.id.v4_card_header_image)
        val imageLayout: RelativeLayout = view.findViewById(R.id.v4_card_header_relative_layout)

        init {
            card.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.HEADER_IMAGE && pair.second is HomeHeaderImage) {
                val image = pair.second as HomeHeaderImage
                if (Tools.notEmpty(image.url_path)) {
                    ApHelper.event(ApHelper.eventHomeHeader)
                    NavTools.goToLink(mActivity, "shopapp://" + image.url_path)
                }
            }
        }
    }

    /**
     * Registers no listeners itself. bindActiveOrders sets fresh click lambdas on the card and the
     * "view" text on every bind, because the target depends on the orders shown.
     */
    inner class vhActiveOrders(view: View) : HomeComponent(view) {
        val card: CardView = view.findViewById(R.id.root_home_active_order_card)
        val image: ImageView = view.findViewById(R.id.root_home_active_order_image)
        val view: TextView = view.findViewById(R.id.root_home_active_order_view)
        val title: TextView = view.findViewById(R.id.root_home_active_order_title)
        val status: TextView = view.findViewById(R.id.root_home_active_order_status)
    }

    /**
     * The six category cards carry no data. Their clicks go to the fragment's onClick, which
     * routes by view id.
     */
    inner class vhTopLevelCats(view: View) : HomeComponent(view) {
        val layout: GridLayout = view.findViewById(R.id.root_home_topcat_grid)
        val beer: CardView = view.findViewById(R.id.v4_home_topcat_beer)
        val wine: CardView = view.findViewById(R.id.v4_home_topcat_wine)
        val liquor: CardView = view.findViewById(R.id.v4_home_topcat_liquor)
        val extras: CardView = view.findViewById(R.id.v4_home_topcat_extras)
        val local: CardView = view.findViewById(R.id.v4_home_topcat_local)
        val deals: CardView = view.findViewById(R.id.v4_home_topcat_deals)

        init {
            beer.setOnClickListener(this@RootHomeFragment)
            wine.setOnClickListener(this@RootHomeFragment)
            liquor.setOnClickListener(this@RootHomeFragment)
            extras.setOnClickListener(this@RootHomeFragment)
            local.setOnClickListener(this@RootHomeFragment)
            deals.setOnClickListener(this@RootHomeFragment)
        }
    }

    /**
     * Follows the same tap pattern as vhHeaderImage, but also reports the gifting banner to GA
     * under the current screen name. The ApHelper event it sends is the same one the header sends.
     */
    inner class vhGifting(view: View) : HomeComponent(view) {
        val card: CardView = view.findViewById(R.id.card_gifting)
        val image: ImageView = view.findViewById(R.id.card_gifting_image)

        init {
            card.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.GIFTING && pair.second is HomeGiftingImage) {
                val image = pair.second as HomeGiftingImage
                if (Tools.notEmpty(image.url_path)) {
                    ApHelper.event(ApHelper.eventHomeHeader)
                    NavTools.goToLink(mActivity, "shopapp://" + image.url_path)

                    // analytics
                    AnalyticsHelper.gaHomeGiftingBanner(mActivity, getScreenName())
                }
            }
        }
    }

    /**
     * Taps open the referral screen without checking the row's contents. Whether the card is shown
     * at all is decided in bindReferFriend.
     */
    inner class vhReferFriend(view: View) : HomeComponent(view) {
        val card: CardView = view.findViewById(R.id.root_home_refer_friend_card)

        init {
            card.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            mActivity.openReferral()
        }
    }

    /******************************** scrollers ********************************/

    open inner class vhScroller(view: View) : HomeComponent(view) {
        /**
         * Shared by both scroller kinds. The layout is the view whose visibility and margins the
         * bind methods change.
         */
        val layout: LinearLayout = view.findViewById(R.id.root_home_scroller_layout)
        val title: TextView = view.findViewById(R.id.root_home_scroller_title)
        val recycler: RecyclerView = view.findViewById(R.id.root_home_scroller_recycler)
        val viewAll: TextView = view.findViewById(R.id.root_home_scroller_view_all)

        /**
         * Only the "view all" link is wired here. The items in the inner recycler are handled by
         * the StaticProductAdapter set during bind.
         */
        init {
            viewAll.setOnClickListener(this)
        }
    }

    /**
     * contentType is handed to StaticProductAdapter in bindSavedItems and identifies this
     * scroller's content.
     */
    inner class vhSavedItems(view: View) : vhScroller(view) {
        val contentType = UITools.Content.HOME_SAVED_ITEMS

        /**
         * The kind and type check guards against a recycled holder whose position now points at
         * another row. Only then does it log and open the saved-items screen.
         */
        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.SAVED_ITEMS && pair.second is ArrayList<*>) {

                AnalyticsHelper.gaSavedItemsViewAll(mActivity)
                ApHelper.event(ApHelper.eventHomeFavsView)
                mActivity.goToSavedItems()
            }
        }
    }

    /**
     * Same as vhSavedItems, but for past purchases and their own analytics and destination.
     */
    inner class vhPastPurchases(view: View) : vhScroller(view) {
        val contentType = UITools.Content.HOME_PAST_PURCHASES

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.PAST_PURCHASES && pair.second is ArrayList<*>) {

                AnalyticsHelper.gaPastPurchasesViewAll(mActivity)
                ApHelper.event(ApHelper.eventHomePastView)
                mActivity.goToPastPurchases()
            }
        }
    }

    /**
     * A tap on the image overlay opens this card's collection. "View all" opens the collections
     * list, and bindCollection shows that link only on the last COLLECTION row.
     */
    inner class vhCollection(view: View) : HomeComponent(view) {
        val card: CardView = view.findViewById(R.id.card_collection)
        val image: ImageView = view.findViewById(R.id.card_collection_image)
        val title: TextView = view.findViewById(R.id.card_collection_title)
        val overlay: View = view.findViewById(R.id.card_collection_image_overlay)
        val viewAll: TextView = view.findViewById(R.id.card_collection_view_all)

        init {
            overlay.setOnClickListener(this)
            viewAll.setOnClickListener(this)
        }

        /**
         * The overlay branch needs a non-empty urlPath, and it reads title with !!, so a
         * collection with a URL must also have a title.
         */
        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.COLLECTION && pair.second is com.zennetra.Zennetra.model.Collection) {
                val collection = pair.second as com.zennetra.Zennetra.model.Collection
                when (v.id) {

                    R.id.card_collection_image_overlay -> if (Tools.notEmpty(collection.urlPath)) {
                        AnalyticsHelper.gaCollectionHome(mActivity, collection.title!!)
                        ApHelper.event(ApHelper.eventHomeCollection)
                        mActivity.goToCollection(collection)
                    }

                    R.id.card_collection_view_all -> {
                        AnalyticsHelper.gaCollectionsViewAll(mActivity)
                        mActivity.goToCollections()
                    }
                }
            }
        }
    }

    /******************************** product grid cards ********************************/

    open inner class vhGridCard : HomeComponent {

        /**
         * The four corner cells are bound to list indices 0 to 3 by the grid binders, and the
         * subclass click handlers use the same indices.
         */
        val card: CardView
        val title: TextView
        val viewAll: TextView

        val topLeft: CardView
        val topRight: CardView
        val botLeft: CardView
        val botRight: CardView

        /**
         * The "view all" link and all four cells report to the subclass onClick, which tells them
         * apart by view id.
         */
        constructor(v: View) : super(v) {
            card = v.findViewById(R.id.card_product_grid)
            title = v.findViewById(R.id.card_product_grid_title)
            viewAll = v.findViewById(R.id.card_product_grid_view_all)
            topLeft = v.findViewById(R.id.card_product_grid_top_left)
            topRight = v.findViewById(R.id.card_product_grid_top_right)
            botLeft = v.findViewById(R.id.card_product_grid_bottom_left)
            botRight = v.findViewById(R.id.card_product_grid_bottom_right)

            viewAll.setOnClickListener(this)
            topLeft.setOnClickListener(this)
            topRight.setOnClickListener(this)
            botLeft.setOnClickListener(this)
            botRight.setOnClickListener(this)
        }
    }

    inner class vhRecommended : vhGridCard {
        val contentType = UITools.Content.HOME_RECOMMENDED

        constructor(view: View) : super(view)

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.RECOMMENDED && pair.second is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                val recommendedList = pair.second as ArrayList<CatalogItem>

                // Taps do nothing unless the list has at least four items, the same threshold at
                // which bindRecommended shows the card. This keeps the index reads below within
                // bounds.
                if (recommendedList.size >= 4) {
                    when (v.id) {

                        R.id.card_product_grid_view_all -> {
                            AnalyticsHelper.gaCardGridViewAllHome(mActivity, "Recommended")
                            ApHelper.event(ApHelper.eventHomeRecsView)
                            mActivity.openRecommendations(-1)
                        }

                        // The cells map top-left, top-right, bottom-left, bottom-right to indices
                        // 0, 1, 2, 3, the same order bindRecommended uses.
                        R.id.card_product_grid_top_left -> productGridClick(recommendedList[0], contentType)

                        R.id.card_product_grid_top_right -> productGridClick(recommendedList[1], contentType)

                        R.id.card_product_grid_bottom_left -> productGridClick(recommendedList[2], contentType)

                        R.id.card_product_grid_bottom_right -> productGridClick(recommendedList[3], contentType)
                    }
                }
            }
        }
    }

    inner class vhTopPicks : vhGridCard {
        val contentType = UITools.Content.HOME_TOP_PICKS

        constructor(view: View) : super(view)

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.TOP_PICKS && pair.second is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                val topPicksList = pair.second as ArrayList<CatalogItem>

                if (topPicksList.size >= 4) {
                    when (v.id) {

                        R.id.card_product_grid_view_all -> {
                            AnalyticsHelper.gaCardGridViewAllHome(mActivity, "Top Picks")
                            ApHelper.event(ApHelper.eventHomeTopView)
                            // "View all" for top picks opens the same recommendations screen with
                            // -1 as the recommended card does, but logs its own GA label and
                            // ApHelper event.
                            mActivity.openRecommendations(-1)
                        }

                        R.id.card_product_grid_top_left -> productGridClick(topPicksList[0], contentType)

                        R.id.card_product_grid_top_right -> productGridClick(topPicksList[1], contentType)

                        R.id.card_product_grid_bottom_left -> productGridClick(topPicksList[2], contentType)

                        R.id.card_product_grid_bottom_right -> productGridClick(topPicksList[3], contentType)
                    }
                }
            }
        }
    }

    inner class vhLocal : vhGridCard {
        val contentType = UITools.Content.HOME_LOCAL

        constructor(view: View) : super(view)

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.LOCAL && pair.second is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                val localList = pair.second as ArrayList<CatalogItem>

                if (localList.size >= 4) {
                    when (v.id) {

                        R.id.card_product_grid_view_all -> {
                            // Takes its context from the fragment's context with !!, so this
                            // relies on the fragment being attached when the tap arrives.
                            AnalyticsHelper.gaCardGridViewAllHome(context!!, "Local")
                            ApHelper.event(ApHelper.eventHomeLocalView)
                            // "View all" for local items goes to browse-by-state, the same
                            // destination as the local category card.
                            mActivity.browseByState()
                        }

                        R.id.card_product_grid_top_left -> productGridClick(localList[0], contentType)

                        R.id.card_product_grid_top_right -> productGridClick(localList[1], contentType)

                        R.id.card_product_grid_bottom_left -> productGridClick(localList[2], contentType)

                        R.id.card_product_grid_bottom_right -> productGridClick(localList[3], contentType)
                    }
                }
            }
        }
    }

    inner class vhDeals : vhGridCard {
        val contentType = UITools.Content.HOME_DEALS

        constructor(view: View) : super(view)

        override fun onClick(v: View) {
            val pair = components[adapterPosition]
            if (pair.first == Component.DEALS && pair.second is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                val dealsList = pair.second as ArrayList<CatalogItem>

                if (dealsList.size >= 4) {
                    when (v.id) {

                        R.id.card_product_grid_view_all -> {
                            AnalyticsHelper.gaCardGridViewAllHome(mActivity, "Deals")
                            ApHelper.event(ApHelper.eventHomeDealsView)
                            // Opens the same deals screen as the deals category card.
                            mActivity.openDeals()
                        }

                        R.id.card_product_grid_top_left -> productGridClick(dealsList[0], contentType)

                        R.id.card_product_grid_top_right -> productGridClick(dealsList[1], contentType)

                        R.id.card_product_grid_bottom_left -> productGridClick(dealsList[2], contentType)

                        R.id.card_product_grid_bottom_right -> productGridClick(dealsList[3], contentType)
                    }
                }
            }
        }
    }

    /******************************** main events ********************************/

    @Subscribe
    fun onHomeComponentEvent(e: HomeComponentEvent) {
        // Every event, whatever its kind, is routed through setComponentContents, which updates
        // all rows of that kind.
        setComponentContents(e.component, e.contents)
        // The spinner stops on the first result that arrives after a refresh, not when all
        // requested rows have returned.
        swipeLayout.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()

        // Paired with unregisterBus in onPause, so component events reach this fragment only while
        // it is resumed.
        registerBus()

        // reload event if dependencies have changed
        val addy = App.get().addressForStoreResolution
        val coords = addy.coords
        val loggedIn = App.get().userLoggedIn()
        val fulfillmentChanged = App.get().selectedFulfillmentType

        // Any difference triggers a full reload. For example, a user who logs in on another screen
        // returns with currentLoggedIn false against a live true, and gets the 16-row logged-in
        // list. Coordinates are compared exactly on latitude and longitude.
        if (currentLoggedIn != loggedIn || currentCoords.latitude != coords.latitude || currentCoords.longitude != coords.longitude || currentFulfillment != fulfillmentChanged) {
            reloadEverything()
        }
    }

    /**
     * Unregisters from the bus first, then records each scroller's first fully visible item so the
     * next bind of that row can scroll back to it.
     */
    override fun onPause() {
        unregisterBus()

        // save scroll position
        if (pastPurchasesLayoutManager != null && pastPurchasesLayoutManager is LinearLayoutManager) {
            // The layout manager is the one captured in bindPastPurchases. The saved value is
            // consumed and cleared there.
            pastPurchasesPosition = (pastPurchasesLayoutManager!! as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }

        // Same save step for the saved-items scroller.
        if (savedItemsLayoutManager != null && savedItemsLayoutManager is LinearLayoutManager) {
            savedItemsPosition = (savedItemsLayoutManager!! as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }

        super.onPause()
    }

    /******************************** view events ********************************/

    override fun onClick(v: View) {
        // Categories 2 to 5 go through goToBrowse, which does the GA logging and facet browse.
        // Deals and local skip it and open their own screens directly, each with its own GA label.
        when (v.id) {

            R.id.v4_home_topcat_beer -> {
                ApHelper.event(ApHelper.eventHomeBeer)
                goToBrowse(2)
            }

            R.id.v4_home_topcat_wine -> {
                ApHelper.event(ApHelper.eventHomeWine)
                goToBrowse(3)
            }

            R.id.v4_home_topcat_liquor -> {
                ApHelper.event(ApHelper.eventHomeLiquor)
                goToBrowse(4)
            }

            R.id.v4_home_topcat_extras -> {
                ApHelper.event(ApHelper.eventHomeExtras)
                goToBrowse(5)
            }

            R.id.v4_home_topcat_deals -> {
                ApHelper.event(ApHelper.eventHomeDeals)
                AnalyticsHelper.gaTopLevelCategory(mActivity, "Deals")
                mActivity.openDeals()
            }

            R.id.v4_home_topcat_local -> {
                ApHelper.event(ApHelper.eventHomeLocal)
                AnalyticsHelper.gaTopLevelCategory(mActivity, "Local")
                mActivity.browseByState()
            }
        }
    }

    /**
     * canScrollVertically(-1) is false when the list cannot move further up, which means it is at
     * the top.
     */
    override fun isScrolledToTop(): Boolean {
        return !homeRecycler.canScrollVertically(-1)
    }

    /**
     * The smooth variant animates back to row 0; the other jumps straight there.
     */
    override fun scrollToTop(smooth: Boolean) {
        if (smooth) {
            homeRecycler.smoothScrollToPosition(0)
        } else {
            homeRecycler.scrollToPosition(0)
        }
    }

    override fun canShowStatusAlert(): Boolean {
        return true
    }

    /**
     * Depends on App.currentUser being non-null, whereas the row list depends on userLoggedIn().
     * The gifting banner passes this name to analytics.
     */
    override fun getScreenName(): String {
        return if (App.get().currentUser != null) "Authenticated Home" else "Unauthenticated Home"
    }

    /******************************** binders ********************************/

    fun bindHeaderImage(viewHolder: vhHeaderImage, position: Int) {
        // A placeholder header has an empty image_url, and the row is then left without an image.
        @Suppress("UNCHECKED_CAST")
        val headerImage = components[position].second as HomeHeaderImage

        if (Tools.notEmpty(headerImage.image_url)) {
            // aspect ratio from the toggles
            val wideImageAspect = App.get().togglesModel?.wideImageAspectRatio ?: 2.5

            // change aspect ratio of the image layout
            val constraintSet = ConstraintSet()
            // The ratio string is width:height. With the 2.5 fallback it reads "2.5:1", so a
            // layout 1000 px wide is constrained to 400 px tall. Cloning the current constraints
            // before applying keeps every other constraint in place.
            constraintSet.clone(viewHolder.constraint)
            constraintSet.setDimensionRatio(viewHolder.imageLayout.id, "$wideImageAspect:1")
            constraintSet.applyTo(viewHolder.constraint)

            // The image is loaded only after the ratio is applied, so it fills the resized layout.
            UITools.load(mActivity,
                    headerImage.image_url, viewHolder.image,
                    UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
        }
    }

    /**
     * Nothing to bind, because the category cards are static and their listeners are set in
     * vhTopLevelCats.
     */
    fun bindTopLevelCats(viewHolder: vhTopLevelCats, position: Int) {
        // very hard coded :/
    }

    /**
     * There are three outcomes. No orders hides the card. One order shows that order's most
     * expensive item and its status. Several orders show a plural title and the most expensive
     * item across all of them, and taps go to order history.
     */
    fun bindActiveOrders(viewHolder: vhActiveOrders, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val activeOrders = components[position].second as ArrayList<Order>

        if (Tools.notEmpty(activeOrders)) {

            if (activeOrders.size == 1) {

                val order = activeOrders[0]
                if (Tools.notEmpty(order.storeOrders)) {

                    // Only the first store order supplies the status and image, although the click
                    // target is the whole order.
                    val storeOrder = order.storeOrders!![0]

                    viewHolder.card.visibility = View.VISIBLE
                    viewHolder.title.text = getString(R.string.root_home_active_order_title)

                    // image
                    if (Tools.notEmpty(storeOrder.orderItems)) {
                        // The !! holds because the notEmpty check above ensures orderItems is not
                        // null.
                        val item = getMostExpensiveItem(storeOrder.orderItems!!)
                        if (item != null && Tools.notEmpty(item.imageUrl)) {
                            UITools.load(mActivity, item.imageUrl!!.replaceFirst("//".toRegex(), "https://"),
                                    viewHolder.image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, R.drawable.ic_v4_placeholder_beer)
                        } else {
                            // best guess
                            viewHolder.image.setImageResource(R.drawable.ic_v4_placeholder_beer)
                        }
                    }

                    // A status line is shown only when the order has a single store order, since
                    // there would be one status per store order.
                    if (order.storeOrders!!.size > 1) {
                        viewHolder.status.visibility = View.GONE
                    } else {
                        viewHolder.status.visibility = View.VISIBLE
                        viewHolder.status.text = getString(R.string.v4_home_active_order_status, storeOrder.statusLabel)
                    }

                    // A null orderId becomes -1, so the tap opens incomplete-order history instead
                    // of a specific order.
                    viewHolder.card.setOnClickListener { goToOrder(order.orderId ?: -1) }
                    viewHolder.view.setOnClickListener { goToOrder(order.orderId ?: -1) }
                } else {
                    viewHolder.card.visibility = View.GONE
                }
            } else {

                // With several orders, no single status applies, so the status line is hidden.
                viewHolder.card.visibility = View.VISIBLE
                viewHolder.title.setText(R.string.v4_home_active_order_title_multiple)
                viewHolder.status.visibility = View.GONE

                // image
                val item = getMostExpensiveItemFromOrder(activeOrders)
                if (item != null) {
                    // The placeholder is chosen from the item's top category and serves both as
                    // the load fallback and as the image when the item has no URL.
                    val topCatPlaceHolder = UITools.getTopCatPlaceholderRes(Tools.getTopCat(item.categoryPath))
                    if (item.imageUrl != null && !item.imageUrl!!.isEmpty()) {
                        UITools.load(mActivity, item.imageUrl!!.replaceFirst("//".toRegex(), "https://"),
                                viewHolder.image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, topCatPlaceHolder)
                    } else {
                        viewHolder.image.setImageResource(topCatPlaceHolder)
                    }
                } else {
                    // best guess
                    viewHolder.image.setImageResource(UITools.getTopCatPlaceholderRes(2))
                }

                // With several orders, both taps pass -1, which goToOrder treats as "open
                // incomplete-order history".
                viewHolder.card.setOnClickListener { goToOrder(-1) }
                viewHolder.view.setOnClickListener { goToOrder(-1) }
            }
        } else {
            // This branch also covers the placeholder empty list stored by setupComponents, so the
            // card stays hidden until orders arrive.
            viewHolder.card.visibility = View.GONE
        }
        // Must run after visibility is decided, because updateVisibility reads it to size the row.
        updateVisibility(viewHolder.card)
    }

    fun bindGifting(viewHolder: vhGifting, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val gifting = components[position].second as HomeGiftingImage

        // The placeholder HomeGiftingImage has an empty image_url, so the card stays hidden until
        // real contents arrive.
        if (Tools.notEmpty(gifting.image_url)) {
            viewHolder.card.visibility = View.VISIBLE
            UITools.load(mActivity,
                    gifting.image_url, viewHolder.image,
                    UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
        } else {
            viewHolder.card.visibility = View.GONE
        }
        updateVisibility(viewHolder.card)
    }

    /**
     * Shown only when the snapshot says the user is logged in and the resolution address's state
     * is not in the toggles' promo-restricted list. An empty or missing list shows the card.
     */
    fun bindReferFriend(viewHolder: vhReferFriend, position: Int) {

        val address = App.get().addressForStoreResolution
        val toggleModel = App.get().togglesModel

        // Reads the currentLoggedIn snapshot rather than the live state, so this row agrees with
        // the row list that was built.
        if (currentLoggedIn) {

            if (Tools.notEmpty(toggleModel.promoCodeRestrictedStates)) {
                if (toggleModel.promoCodeRestrictedStates.contains(address.state)) {
                    // disabled state
                    viewHolder.card.visibility = View.GONE
                } else {
                    viewHolder.card.visibility = View.VISIBLE
                }
            } else {
                // if null, render always
                viewHolder.card.visibility = View.VISIBLE
            }
        } else {
            // not logged in
            viewHolder.card.visibility = View.GONE
        }
        // Applies the zero-size collapse when the card is hidden.
        updateVisibility(viewHolder.card)
    }

    /**
     * The row shows when it has at least minItemsScroller items. Since contents are already capped
     * at maxItemsScroller, it shows 3 to 10 items: 2 hides the row, 12 shows the stored 10.
     */
    fun bindSavedItems(viewHolder: vhSavedItems, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val savedItems = components[position].second as ArrayList<CatalogItem>
        if (Tools.notEmpty(savedItems) && savedItems.size >= minItemsScroller) {

            viewHolder.layout.visibility = View.VISIBLE
            viewHolder.title.text = getString(R.string.root_home_saved_items_title)

            // If attaching the snap helper throws, the error is logged and the row still binds,
            // just without snapping.
            try {
                // snap on scroll
                val snapHelperStart = GravitySnapHelper(Gravity.START, false)
                snapHelperStart.attachToRecyclerView(viewHolder.recycler)
            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            }

            // A new adapter is built on each bind from the row's current list, so replaced
            // contents show up after the notifyItemChanged from setComponentContents.
            val sia = StaticProductAdapter(mActivity, viewHolder.contentType, savedItems)
            viewHolder.recycler.adapter = sia

            // The cast requires the scroller layout's recycler to have a LinearLayoutManager. The
            // reference is kept for onPause.
            savedItemsLayoutManager = viewHolder.recycler.layoutManager as LinearLayoutManager
            // A saved position is applied once and then cleared, so later binds do not jump back
            // to it.
            if (savedItemsPosition != 0) {
                savedItemsLayoutManager?.scrollToPosition(savedItemsPosition)
                savedItemsPosition = 0
            }
        } else {
            viewHolder.layout.visibility = View.GONE
        }
        // Collapses the layout when it is hidden.
        updateVisibility(viewHolder.layout)
    }

    /**
     * Mirror of bindSavedItems for past purchases: same 3-item threshold, snap helper, fresh
     * adapter and one-time scroll restore, with its own fields.
     */
    fun bindPastPurchases(viewHolder: vhPastPurchases, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val pastPurchases = components[position].second as ArrayList<CatalogItem>

        if (Tools.notEmpty(pastPurchases) && pastPurchases.size >= minItemsScroller) {

            viewHolder.layout.visibility = View.VISIBLE
            viewHolder.title.text = getString(R.string.root_home_past_purchases_title)

            try {
                // snap on scroll
                val snapHelperStart = GravitySnapHelper(Gravity.START, false)
                snapHelperStart.attachToRecyclerView(viewHolder.recycler)
            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            }

            val ppa = StaticProductAdapter(mActivity, viewHolder.contentType, pastPurchases)
            viewHolder.recycler.adapter = ppa

            pastPurchasesLayoutManager = viewHolder.recycler.layoutManager as LinearLayoutManager
            if (pastPurchasesPosition != 0) {
                pastPurchasesLayoutManager?.scrollToPosition(pastPurchasesPosition)
                pastPurchasesPosition = 0
            }
        } else {
            viewHolder.layout.visibility = View.GONE
        }
        updateVisibility(viewHolder.layout)
    }

    /**
     * Collections need both urlPath and imageUrl. The empty placeholder Collection has neither, so
     * unfilled slots stay hidden.
     */
    fun bindCollection(viewHolder: vhCollection, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val collection = components[position].second as com.zennetra.Zennetra.model.Collection

        if (Tools.notEmpty(collection.urlPath) && Tools.notEmpty(collection.imageUrl)) {
            viewHolder.card.visibility = CardView.VISIBLE

            // header
            viewHolder.title.text = collection.title

            // image
            UITools.load(mActivity, collection.imageUrl!!, viewHolder.image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)

            // view all btn for last card only
            if (position == lastCollectionPosition) {
                // Only the row at lastCollectionPosition shows "view all". If that last slot is
                // hidden because it was never filled, no row shows the link.
                viewHolder.viewAll.visibility = View.VISIBLE
            } else {
                viewHolder.viewAll.visibility = View.GONE
            }
        } else {
            viewHolder.card.visibility = CardView.GONE
        }
        // Collapses unfilled collection slots so that consecutive hidden rows leave no space.
        updateVisibility(viewHolder.card)
    }

    fun bindVoiceSearch(viewHolder: VoysisTools.Companion.vhVoiceSearch, position: Int) {
        // Visibility comes from App.isVoysisEnabled() and is checked on every bind, not only when
        // the row is set up.
        if (App.get().isVoysisEnabled()) {

            viewHolder.card.visibility = View.VISIBLE

            val ex = mActivity
            // The hint is formatted from a string resource around a suggestion from VoysisTools,
            // and is produced again on each bind.
            val voiceString = ex.getString(R.string.voysis_hints_try, VoysisTools.generateRequestSuggestion(mActivity))

            viewHolder.text.text = voiceString

        } else {
            viewHolder.card.visibility = View.GONE
        }
        updateVisibility(viewHolder.card)
    }

    /**
     * Shows the card only when there are at least maxItemsGrid items, with a header from the
     * toggles model. Each corner cell is filled from indices 0 to 3 with the same bindProductCard
     * flags. Fewer items hide and collapse the card.
     */
    fun bindRecommended(viewHolder: vhRecommended, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val recommendedList = components[position].second as ArrayList<CatalogItem>

        if (recommendedList.size >= maxItemsGrid) {
            viewHolder.card.visibility = View.VISIBLE

            // header
            viewHolder.title.text = App.get().togglesModel.recommendedHeader

            // cards
            UITools.bindProductCard(mActivity, viewHolder.topLeft, recommendedList[0], true, true, false, viewHolder.contentType)
            // Each remaining cell takes the next index in the fixed corner order the click handler
            // relies on.
            UITools.bindProductCard(mActivity, viewHolder.topRight, recommendedList[1], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botLeft, recommendedList[2], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botRight, recommendedList[3], true, true, false, viewHolder.contentType)
        } else {
            viewHolder.card.visibility = View.GONE
        }
        updateVisibility(viewHolder.card)
    }

    /**
     * Same as bindRecommended, but with the top-picks list and header.
     */
    fun bindTopPicks(viewHolder: vhTopPicks, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val topPicksList = components[position].second as ArrayList<CatalogItem>

        // The threshold matches vhTopPicks.onClick's size check, so a visible card always has four
        // items to tap.
        if (topPicksList.size >= maxItemsGrid) {
            viewHolder.card.visibility = View.VISIBLE

            // header
            viewHolder.title.text = App.get().togglesModel.topPicksHeader

            // cards
            UITools.bindProductCard(mActivity, viewHolder.topLeft, topPicksList[0], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.topRight, topPicksList[1], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botLeft, topPicksList[2], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botRight, topPicksList[3], true, true, false, viewHolder.contentType)
        } else {
            viewHolder.card.visibility = View.GONE
        }
        updateVisibility(viewHolder.card)
    }

    /**
     * Same as bindRecommended, but with the local list and header.
     */
    fun bindLocal(viewHolder: vhLocal, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val localList = components[position].second as ArrayList<CatalogItem>

        // A local list of three items hides the card, and the click handler ignores taps on it for
        // the same reason.
        if (localList.size >= maxItemsGrid) {
            viewHolder.card.visibility = View.VISIBLE

            // header
            viewHolder.title.text = App.get().togglesModel.localHeader

            // cards
            UITools.bindProductCard(mActivity, viewHolder.topLeft, localList[0], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.topRight, localList[1], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botLeft, localList[2], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botRight, localList[3], true, true, false, viewHolder.contentType)
        } else {
            viewHolder.card.visibility = View.GONE
        }
        updateVisibility(viewHolder.card)
    }

    /**
     * Same as bindRecommended, but with the deals list and header.
     */
    fun bindDeals(viewHolder: vhDeals, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val dealsList = components[position].second as ArrayList<CatalogItem>

        // Lists of four or more show only their first four deals.
        if (dealsList.size >= maxItemsGrid) {
            viewHolder.card.visibility = View.VISIBLE

            // header
            viewHolder.title.text = App.get().togglesModel.dealsHeader

            // cards
            UITools.bindProductCard(mActivity, viewHolder.topLeft, dealsList[0], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.topRight, dealsList[1], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botLeft, dealsList[2], true, true, false, viewHolder.contentType)
            UITools.bindProductCard(mActivity, viewHolder.botRight, dealsList[3], true, true, false, viewHolder.contentType)
        } else {
            viewHolder.card.visibility = View.GONE
        }
        updateVisibility(viewHolder.card)
    }

    companion object {

        /**
         * Log tag used when a scroller's snap helper fails to attach.
         */
        private val TAG = RootHomeFragment::class.java.name

        /**
         * Takes no arguments. All state comes from App when the fragment is constructed, and from
         * the requests sent in onCreate.
         */
        fun newInstance(): RootHomeFragment {
            return RootHomeFragment()
        }
    }
}
