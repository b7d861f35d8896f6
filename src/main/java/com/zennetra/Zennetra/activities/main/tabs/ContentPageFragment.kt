/*
 * Shows one category or gifting content page as a single RecyclerView whose backing list `content`
 * mixes section objects, a title string, catalog items and loading rows. onCreate calls
 * requestContent, which asks the activity's service for the page; the page comes back through
 * setContent, which fills `content` with its sections. handleCategorySections then asks for each
 * scroller section's products, which arrive through the Otto bus and are stored by updateScroller
 * in `itemsByIdentifier` under the section's identifier. When the page has more content, paged
 * catalog results are appended by appendCatalog while the scroll listener requests further pages.
 * `pendingRequests` counts the scroller requests still open and hides the loading state when it
 * returns to zero.
 */
package com.zennetra.Zennetra.activities.main.tabs

import com.squareup.otto.Subscribe
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ViewIds
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.adapters.AbstractContentAdapter
import com.zennetra.Zennetra.analytics.AnalyticsHelper
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.CatalogEvent
import com.zennetra.Zennetra.events.ContentScrollerUpdateEvent
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogModel
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetIntent
import com.zennetra.Zennetra.model.LoadingProgress
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.browse.ItemViewHolder as BaseViewHolder
import com.zennetra.Zennetra.browse.LoaderHolder as LoadingViewHolder
import com.zennetra.Zennetra.browse.ProductCardViewHolder as CatalogItemViewHolder
import com.zennetra.content.CategoryPageQuery
import com.zennetra.content.GiftingPageQuery
import com.zennetra.content.fragment.ContentSection
import com.zennetra.content.fragment.ScrollerSection
import com.zennetra.content.fragment.SectionFields
import com.zennetra.content.type.SectionLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout

/**
 * The fragment is the StoreToggle listener, so a change to the store switch saves the selection
 * and reloads the page through onToggled.
 */
class ContentPageFragment : BaseFragment(), StoreToggle.ToggleListener {

    companion object FragmentFactory {
        /**
         * The argument keys are instance fields, so a throwaway instance is used to read them;
         * they are built from the class name, so every instance produces the same keys and
         * onCreate reads back what is written here.
         */
        fun newInstance(contentKey: String, contentId: Int): ContentPageFragment {
            val fragment = ContentPageFragment()
            val args = Bundle()

            args.putInt(fragment.ARG_CONTENT_ID, contentId)
            args.putString(fragment.ARG_CONTENT_KEY, contentKey)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The class name serves as the log tag and as the prefix of both argument keys.
     */
    private val logTag = ContentPageFragment::class.java.name
    private var contentTitle: String? = null
    private val ARG_CONTENT_ID = logTag + ".arg_content_id"
    private var contentId: Int? = null

    private val ARG_CONTENT_KEY = logTag + ".arg_content_key"
    /**
     * Set in onCreate from the arguments, with "cid" when no key string was passed; "gift" selects
     * the gifting query and turns off paged catalog loading.
     */
    private lateinit var key: String

    /**
     * Copied from the page in setContent; it decides whether product pages are loaded below the
     * sections and whether attachScrollListener adds a listener at all.
     */
    private var hasMore = false
    private lateinit var contentPageRecycler: RecyclerView
    /**
     * Created with the fragment, so the same adapter survives view recreation and is reattached to
     * each new RecyclerView in onCreateView.
     */
    private val adapter = ContentAdapter()
    /**
     * Holds the paging state (next_page), location and facets of the product feed; appendCatalog
     * replaces it with an updated copy rather than changing it in place.
     */
    private var catalogModel = CatalogModel()

    /**
     * Rows in display order: page sections first, then optionally a heading String, catalog items,
     * and LoadingProgress rows; adapter positions are indexes into this list.
     */
    private val content = ArrayList<Any>()
    /**
     * Products for each scroller section, keyed by the section URL with "&recs=true" added for
     * recommendation sections; requestContent clears it before every reload.
     */
    private val itemsByIdentifier: HashMap<String, ArrayList<CatalogItem>> = HashMap()

    /**
     * Incremented for every scroller request sent by handleCategorySections and decremented once
     * per updateScroller call; showLoading(false) runs when it reaches zero.
     */
    private var pendingRequests = 0
    /**
     * Lets onResume skip rebinding the store toggle the first time, when setContent has not
     * delivered the page yet.
     */
    private var isFirstResume = true

    /**
     * Counted on every read by walking the whole list; appendCatalog uses a zero result to know
     * the first product page is being added and a heading is needed.
     */
    private val catalogItemCount: Int
        get() {
            var count = 0
            content.forEach { if (it is CatalogItem) count++ }
            return count
        }

    /**
     * The list is at the top when it can no longer scroll upward (direction -1).
     */
    override fun isScrolledToTop(): Boolean {
        return !contentPageRecycler.canScrollVertically(-1)

    }

    /**
     * With shouldScrollToTop, a short list (last visible position below 100) scrolls smoothly and
     * the app bar expands with animation, while a longer one jumps to position 0 so the animation
     * does not run through many rows; without it the jump is always immediate.
     */
    override fun scrollToTop(shouldScrollToTop: Boolean) {
        if (shouldScrollToTop) {
            val manager = contentPageRecycler.layoutManager as GridLayoutManager
            if (manager.findLastVisibleItemPosition() < 100) {
                contentPageRecycler.smoothScrollToPosition(0)
                view?.findViewById<AppBarLayout>(ViewIds.appBarLayout)
                        ?.setExpanded(true, true)

            } else {
                contentPageRecycler.scrollToPosition(0)
                view?.findViewById<AppBarLayout>(ViewIds.appBarLayout)
                        ?.setExpanded(true, false)
            }
        } else {
            contentPageRecycler.scrollToPosition(0)
            view?.findViewById<AppBarLayout>(ViewIds.appBarLayout)?.setExpanded(true, false)
        }
    }

    /**
     * Rebinds every row and then plays the layout animation; used after setContent replaces the
     * whole list.
     */
    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
        UITools.runLayoutAnimation(contentPageRecycler)
    }

    /**
     * Flat elevation while the first row is fully visible (and the app bar is re-expanded), medium
     * elevation once it scrolls away; called on resume, after new content and on every scroll
     * event.
     */
    private fun updateToolbarElevation() {
        val manager = contentPageRecycler.layoutManager as GridLayoutManager
        // An IllegalStateException from the view lookup is logged and the elevation is left as it
        // was.
        try {
            val appBar = view?.findViewById<AppBarLayout>(ViewIds.appBarLayout)
            if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                appBar?.setExpanded(true)
                appBar?.elevation = mActivity?.resources?.getDimension(R.dimen.elevation_flat)
                        ?: 0f
            } else {
                appBar?.elevation = mActivity?.resources?.getDimension(R.dimen.elevation_medium)
                        ?: 0f
            }
        } catch (e: IllegalStateException) {
            Log.e(logTag, e.toString())
        }
    }

    /**
     * Finds the scroller section whose identifier matches: for a recommendation section the
     * identifier is its URL plus "&recs=true", for others the bare URL; content sections and
     * non-section rows never match, and null is returned when nothing does.
     */
    fun findSection(identifier: String): ScrollerSection? {
        content.forEach {
            when (it) {
                is CategoryPageQuery.Category_section -> {
                    val section = it.fragments().sectionFields().section().scrollerSection()
                    if (section != null) {
                        if (section.isRecommendations() && identifier == section.url() + "&recs=true") {
                            return section
                        } else if (identifier == section.url()) {
                            return section
                        }
                    }
                }
                is GiftingPageQuery.Category_section -> {
                    val section = it.fragments().sectionFields().section().scrollerSection()
                    if (section != null) {
                        if (section.isRecommendations() && identifier == section.url() + "&recs=true") {
                            return section
                        } else if (identifier == section.url()) {
                            return section
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Catalog items take one of the two grid spans, so products appear two per row; every other
     * row type spans both columns at full width.
     */
    fun spanSizeFor(viewType: Int): Int {
        return if (viewType == adapter.catalogItemType) {
            1
        } else {
            2
        }
    }

    /**
     * Notifies only the row whose scroller identifier matches, built the same way as in
     * findSection, so that one scroller rebinds with the products just stored.
     */
    fun refreshItemFor(identifier: String) {
        content.forEachIndexed() { index, sb ->
            when (sb) {
                is CategoryPageQuery.Category_section -> {
                    val section = sb.fragments().sectionFields().section().scrollerSection()
                    if (section != null) {
                        var sectionId = section.url()
                        if (section.isRecommendations()) {
                            sectionId += "&recs=true"
                        }
                        if (identifier == sectionId) {
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
                is GiftingPageQuery.Category_section -> {
                    val section = sb.fragments().sectionFields().section().scrollerSection()
                    if (section != null) {
                        var sectionId = section.url()
                        if (section.isRecommendations()) {
                            sectionId += "&recs=true"
                        }
                        if (identifier == sectionId) {
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every LoadingProgress row and returns how many were removed; appendCatalog uses this
     * count to report the removal range to the adapter.
     */
    fun removeLoadingProgress(): Int {
        var removedItems = 0
        if (content.size > 0) {
            val iterator = content.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item is LoadingProgress) {
                    iterator.remove()
                    removedItems++
                }
            }
        }
        return removedItems
    }

    /**
     * Requests one catalog page for this content ID together with the current sticky facets;
     * gifting pages never load catalog pages.
     */
    fun loadPage(key: String, contentId: Int, page: Int) {
        if (key != "gift") {
            mActivity?.let { it.zennetraService.loadCatalog(this, CatalogModel(key, contentId, App.get().getStickyFacets()), page) }
        }
    }

    /**
     * Reads the arguments and starts the content request right away; the answer arrives later
     * through setContent, after onCreateView has created the recycler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            contentId = args.getInt(ARG_CONTENT_ID)
            // Without a stored key string the page is treated as a category.
            key = args.getString(ARG_CONTENT_KEY, "cid")
        }
        requestContent()
    }

    /**
     * Does nothing until contentId and the activity's service are available; otherwise shows the
     * loading state, drops stored scroller products and asks for the category or gifting page
     * depending on the key.
     */
    fun requestContent() {
        if (contentId != null) {
            val api = mActivity?.zennetraService
            if (api != null) {
                showLoading(true)

                // Cleared here so scrollers from the previous load are not shown against the new
                // page's sections.
                itemsByIdentifier.clear()

                if (key != "gift") {
                    api.requestContentPage(this, contentId!!)
                } else {
                    api.requestGiftingPage(this)
                }
            }
        }
    }

    /**
     * Sends one product request per scroller section in the page; content sections need no request
     * because their blocks are already in the page data.
     */
    fun handleCategorySections(categorySections: List<Any>) {
        if (Tools.notEmpty(categorySections)) {
            for (item in categorySections) {
                // Only scroller sections go on; content sections and unknown items come out as
                // null and are skipped.
                val section: ScrollerSection? = when (item) {
                    is CategoryPageQuery.Category_section -> item.fragments().sectionFields().section().scrollerSection()
                    is GiftingPageQuery.Category_section -> item.fragments().sectionFields().section().scrollerSection()
                    else -> null
                }

                if (section != null) {
                    // A null URL becomes an empty string, so the facet parsing below still gets a
                    // value.
                    var url = section.url() ?: ""
                    val limit = section.limit()

                    // Recommendation scrollers are requested only when a user is signed in;
                    // without one no request is sent, pendingRequests stays unchanged and the
                    // scroller keeps zero items, so bindScroller hides it.
                    if (section.isRecommendations()) {
                        if (App.get().getCurrentUser() != null) {
                            val cid = CatalogTools.getFacetIdFromUrl(url, "cid")
                            // getFacetIdFromUrl returns -1 when the URL has no "cid" value; only a
                            // parsed ID is sent, and the "&recs=true" suffix makes the URL match
                            // the identifier used by findSection and bindScroller.
                            if (cid != -1) {
                                url += "&recs=true"
                                mActivity?.zennetraService?.requestRecommendations(url, 100, 0, cid)
                                pendingRequests++
                            } else {
                                // No request is counted in this case, so loading is hidden after a
                                // delay instead of waiting on pendingRequests.
                                Tools.dlog(logTag, "Could not parse category ID from URL: $url")
                                Tools.delayed({ showLoading(false) })
                            }
                        }
                    } else {
                        // Facets come from the URL path when it has any, and otherwise from its
                        // query parameters.
                        val facets = ArrayList<FacetIntent>()

                        val pathFacets = CatalogTools.facetsFromPath(url)
                        if (Tools.notEmpty(pathFacets)) {
                            facets.addAll(pathFacets!!)
                        } else {
                            val uri = Uri.parse(url)
                            facets.addAll(CatalogTools.facetsFromParams(uri)!!)
                        }

                        val stickyTag = CatalogModel.TAG
                        val stickyFacets: List<Facet> = App.get().getStickyFacets()
                        val model = CatalogModel(facets, stickyFacets)
                        // Asks for page 1 limited to the section's limit and passes the URL so the
                        // reply can be matched back to this section's identifier.
                        mActivity?.zennetraService?.requestSectionCatalog(model, 1, limit, url)

                        // Counted only after the request is sent; updateScroller decrements it
                        // when the reply arrives.
                        pendingRequests++
                    }
                }
            }

        }
    }

    /**
     * Replaces the list with the sections of a category or gifting page, starts their scroller
     * requests, and, when the page has more content, starts paged catalog loading behind a loading
     * row; a null model only runs the pending check at the end.
     */
    fun setContent(contentModel: Any?) {

        if (contentModel != null) {
            when (contentModel) {
                is CategoryPageQuery.Category_page -> {
                    contentTitle = contentModel.title()
                    hasMore = contentModel.hasMore()
                    // The ID from the page response replaces the argument value and is the one
                    // used for paging from now on.
                    contentId = contentModel.id()
                    val size = contentModel.category_sections().size
                    content.clear()
                    content.addAll(contentModel.category_sections())
                    handleCategorySections(contentModel.category_sections())
                }
                is GiftingPageQuery.Gifting_page -> {
                    contentTitle = contentModel.title()
                    hasMore = contentModel.hasMore()
                    // Gifting pages get -1 as their ID; loadPage skips the "gift" key, so this ID
                    // is not sent as a catalog request.
                    contentId = -1
                    val size = contentModel.category_sections().size
                    content.clear()
                    content.addAll(contentModel.category_sections())
                    handleCategorySections(contentModel.category_sections())
                }
            }

            // Clears existing listeners before attaching one, so repeated loads do not stack
            // scroll listeners on the recycler.
            contentPageRecycler.clearOnScrollListeners()
            adapter.attachScrollListener()

            // Page 1 is requested and a loading row is added below the sections; appendCatalog
            // later swaps that row for the products.
            if (hasMore) {
                loadPage(key, contentId!!, 1)
                content.add(LoadingProgress())
            } else {
                // Without more content the paging model is reset, so next_page is no longer
                // carried from a previous load.
                catalogModel = CatalogModel()
            }

            // The toggle card is bound with this fragment as listener, which is why the switch
            // handler in onCreateView only reacts to user presses.
            mActivity?.let {
                StoreToggle.bindStoreToggle(
                        it,
                        getScreenName(),
                        this,
                        view?.findViewById<CardView>(ViewIds.storeToggleCard)
                )
            }

            updateToolbarElevation()

            refreshAdapter()
        }

        // Runs whether or not a model arrived: when no scroller requests are open, nothing else
        // would hide the loading state, so it is hidden after a delay.
        if (pendingRequests == 0) {
            Tools.delayed({ showLoading(false) })
        }
    }

    /**
     * Merges one page of catalog results into the paging model and appends its products after the
     * sections, keeping a single loading row at the bottom while products keep arriving.
     */
    fun appendCatalog(catalog: CatalogModel?) {
        if (catalog != null) {
            val hasFacets = Tools.notEmpty(catalog.facets)
            val hasCatalogItems = Tools.notEmpty(catalog.catalog_items)

            // With a null page the model is left unchanged, but the products are still appended
            // below.
            if (catalog.page != null) {
                // The first page (0 or 1) builds a new model from the current one and swaps it
                // in; later pages only advance next_page. Facets and items are applied separately, so a response with only one of
                // them keeps the other's old values.
                if (catalog.page == 0 || catalog.page == 1) {
                    if (hasFacets) {
                        val copy = CatalogModel(this.catalogModel)
                        copy.latitude = catalog.latitude
                        copy.longitude = catalog.longitude
                        copy.facets = catalog.facets
                        copy.sorts = catalog.sorts
                        this.catalogModel = copy
                    }
                    if (hasCatalogItems) {
                        val copy = CatalogModel(this.catalogModel)
                        copy.latitude = catalog.latitude
                        copy.longitude = catalog.longitude
                        copy.roadsign = catalog.roadsign
                        copy.catalog_items = catalog.catalog_items
                        copy.related_categories = catalog.related_categories
                        copy.hits = catalog.hits
                        copy.per_page = catalog.per_page
                        copy.first_page = catalog.first_page
                        copy.last_page = catalog.last_page
                        copy.prev_page = catalog.prev_page
                        copy.next_page = catalog.next_page
                        this.catalogModel = copy
                    }
                } else {
                    val copy = CatalogModel(this.catalogModel)
                    copy.next_page = catalog.next_page
                    this.catalogModel = copy
                }
            }

            // The size before the loading rows are removed, less their count, is the start of
            // the notify ranges below.
            val originalContentSize = content.size
            val loadingProgressCount = removeLoadingProgress()

            mActivity?.let {
                AnalyticsHelper.gaCatalogProductImpression(
                        it,
                        catalog.catalog_items,
                        UITools.getProductListName(adapter.content),
                        getScreenName()
                )
            }

            // For example, with 12 rows ending in one loading row and a first page of 20 items:
            // the loading row is removed (11), the heading is added (12), then 20 items (32) and a
            // new loading row (33).
            if (catalog.catalog_items.size != 0) {
                // The heading goes in only before the first products; it uses the page title, or
                // "All Products" when the page had none.
                if (catalogItemCount == 0) {
                    content.add(contentTitle ?: "All Products")
                }
                content.addAll(catalog.catalog_items)
                content.add(LoadingProgress())
            }

            val newContentSize = content.size

            // Continuing the example: the removal is reported at position 12 - 1 = 11 for 1 row
            // and the insertion at 11 for 33 - 12 + 1 = 22 rows (heading, 20 items, loading row);
            // an empty page removes the loading row and inserts 0.
            if (originalContentSize != newContentSize) {
                adapter.notifyItemRangeRemoved(originalContentSize - loadingProgressCount, loadingProgressCount)
                adapter.notifyItemRangeInserted(originalContentSize - loadingProgressCount, newContentSize - originalContentSize + loadingProgressCount)
            }

            // Clears the flag set by the scroll listener, so reaching the bottom again can trigger
            // the next page.
            adapter.setLoading(false)
        }
    }

    /**
     * Stores the products for one scroller and rebinds its row; replies for unknown identifiers,
     * or with fewer than 6 items, are not stored, so that scroller stays hidden.
     */
    fun updateScroller(identifier: String, catalogItems: ArrayList<CatalogItem>) {
        var section = findSection(identifier)
        if (section != null && catalogItems.size >= 6) {
            // For example, 15 items with a limit of 10 keep the first 10 in a new list; 8 items
            // with the same limit are stored as given.
            var trimmed: ArrayList<CatalogItem> = if (catalogItems.size > section.limit()) {
                ArrayList<CatalogItem>(catalogItems.subList(0, section.limit())) as ArrayList<CatalogItem>
            } else {
                catalogItems
            }
            // This map entry is what bindScroller and the scroller's inner BlockAdapter read, so
            // it has to be set before refreshItemFor rebinds the row.
            itemsByIdentifier[identifier] = trimmed
            refreshItemFor(identifier)

            var urlString = section.url()
            val catId = CatalogTools.getFacetIdFromUrl((urlString ?: ""), "cid")

            mActivity?.let {
                // Recommendation impressions are reported under "UserRecsCategory:" plus the
                // category ID, and other scrollers under the adapter's product list name.
                if (section.isRecommendations()) {
                    AnalyticsHelper.gaCatalogProductImpression(
                            it,
                            trimmed,
                            "UserRecsCategory:$catId",
                            getScreenName()
                    )
                } else {
                    AnalyticsHelper.gaCatalogProductImpression(
                            it,
                            trimmed,
                            UITools.getProductListName(adapter.content),
                            getScreenName()
                    )
                }
            }
        }

        // Decremented for every reply, including ones that were not stored, so the counter returns
        // to zero once all requested scrollers have answered.
        pendingRequests--
        if (pendingRequests == 0) showLoading(false)
    }

    /**
     * A GONE scroller card gets zero width, height and margins so it leaves no gap in the list; a
     * visible one wraps its content at full width, and only the shelves scroller card gets the top
     * and bottom spacing.
     */
    fun applyScrollerLayout(view: View) {
        val params = view.layoutParams ?: ViewGroup.MarginLayoutParams(0, 0)

        // A view without layout params gets new zero-size margin params, so the cast to
        // MarginLayoutParams below does not fail on that path.
        if (view.visibility == GONE) {
            params.height = 0
            params.width = 0
            (params as MarginLayoutParams).setMargins(0, 0, 0, 0)
        } else {
            params.height = LayoutParams.WRAP_CONTENT
            params.width = LayoutParams.MATCH_PARENT

            val margin = resources.getDimension(R.dimen.spacing_xxsmall).toInt()
            val topInset = resources.getDimension(R.dimen.spacing_tiny).toInt()

            if (view.id == R.id.shelves_scroller_card) {
                (params as MarginLayoutParams).setMargins(0, topInset, 0, margin)
            }
        }

        view.layoutParams = params
    }

    /**
     * Otto delivers this only while the fragment is registered on the bus, between registerBus in
     * onResume and unregisterBus in onPause.
     */
    @Subscribe
    fun onRecsEvent(event: CatalogEvent) {
        // event.identifier must use the same URL form as findSection, "&recs=true" included, or
        // the products are dropped and only the counter changes.
        updateScroller(event.identifier, event.recommendations.catalogItems)
        // Logs an impression under the event's source, in addition to any impression
        // updateScroller logs for the same items.
        mActivity?.let {
            AnalyticsHelper.gaCatalogProductImpression(
                    it,
                    event.recommendations.catalogItems,
                    event.source,
                    getScreenName()
            )
        }
    }

    /**
     * Non-recommendation scroller products arrive here and take the same path as recommendations,
     * without the extra impression.
     */
    @Subscribe
    fun onContentScrollerUpdateEvent(event: ContentScrollerUpdateEvent) {
        updateScroller(event.identifier, event.catalogItems)
    }

    /**
     * Builds the recycler with the shared adapter and a two-column grid whose span sizes come from
     * spanSizeFor, and wires the store switch.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_content_page, container, false)
        contentPageRecycler = root.findViewById(R.id.content_recycler)
        // The next page number comes from catalogModel as updated by appendCatalog; a null or
        // non-positive next_page means there is nothing more to load.
        adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                val nextPage = catalogModel.next_page
                if (contentId != null && nextPage != null && nextPage > 0) {
                    loadPage(key, contentId!!, nextPage)
                }
            }
        })
        contentPageRecycler.adapter = adapter
        // Predictive item animations are turned off for this grid; rows are inserted and removed
        // through the notify calls in appendCatalog.
        val layoutManager = object : GridLayoutManager(activity, 2) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        // Span sizes are looked up per position through the adapter's view type, so rows change
        // width as `content` changes.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return spanSizeFor(adapter.getItemViewType(position))
            }
        })
        contentPageRecycler.layoutManager = layoutManager

        val storeSwitchToggle = root.findViewById<SwitchCompat>(R.id.store_toggle_switch)
        // isPressed is true only for a user press, so a change made when bindStoreToggle sets the
        // switch does not save a selection or reload the page.
        storeSwitchToggle.setOnCheckedChangeListener { buttonView, checked ->
            if (buttonView.isPressed) {
                onToggled(checked)
            }
        }

        return root
    }

    /**
     * Saves the choice and reloads the whole page, so sections and scrollers follow the new store
     * selection.
     */
    override fun onToggled(checked: Boolean) {
        StoreToggle.saveStoreSelection(checked)
        requestContent()
    }

    /**
     * Screen name for analytics and for the store toggle: "Gifting", "Collection:" or "Category:"
     * with the content ID, and empty for any other key.
     */
    override fun getScreenName(): String {
        var screen = ""
        screen = when (key) {
            "gift" -> "Gifting"
            "tid" -> "Collection:$contentId"
            "cid" -> "Category:$contentId"
            else -> ""
        }
        return screen
    }

    /**
     * A hidden fragment skips registration and reload checks and only calls through to super.
     */
    override fun onResume() {
        if (!isHidden) {

            registerBus()

            adapter.attachScrollListener()

            // The page reloads when the selected address differs from the location stored in
            // catalogModel, when no address is selected, or when importStickyFacets returns true,
            // and only if nothing is already loading.
            var locationHasChanged = false

            // The first resume happens before the page has arrived, so the toggle is bound in
            // setContent instead.
            if (!isFirstResume) {
                mActivity?.let {
                    StoreToggle.bindStoreToggle(
                            it,
                            getScreenName(),
                            this,
                            view?.findViewById<CardView>(ViewIds.storeToggleCard)
                    )
                }
            } else {
                isFirstResume = false
            }

            updateToolbarElevation()

            val app = App.get()

            // Coordinates are compared exactly, so any change to the selected address's latitude
            // or longitude counts as a move.
            val selectedAddress: Address? = app.getSelectedAddress()
            val selectedLoc: LatLng? = selectedAddress?.coords
            if (selectedLoc != null) {
                // On a location change the "sid" facet is removed from the model before the
                // reload.
                if (selectedLoc.latitude != catalogModel.latitude || selectedLoc.longitude != catalogModel.longitude) {
                    locationHasChanged = true
                    catalogModel.removeFacetByKey("sid")
                }
            } else {
                // No selected address is also treated as a change.
                locationHasChanged = true
                catalogModel.removeFacetByKey("sid")
            }

            if ((catalogModel.importStickyFacets() || locationHasChanged) && !isLoading()) {
                requestContent()
            }
        }

        super.onResume()
    }

    /**
     * Unregisters from the bus so scroller events stop arriving while paused; the scroll listener
     * is removed and is attached again in onResume.
     */
    override fun onPause() {
        unregisterBus()
        contentPageRecycler.clearOnScrollListeners()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Turns each entry of the fragment's `content` into a row view, and gives each section row its
     * own nested BlockAdapter for its blocks or products.
     */
    inner class ContentAdapter : AbstractContentAdapter() {

        init {
            content = UITools.Content.CONTENT_PAGE
        }

        /**
         * True from the moment the scroll listener asks for a page until appendCatalog calls
         * setLoading(false), so each page is requested once.
         */
        private var loadingMore = false
        /**
         * Number of rows before the end at which the next page is requested.
         */
        private var loadMoreThreshold = 10
        private var firstVisible = 0
        private var lastVisible = 0
        private var onLoadMoreListener: OnLoadMoreListener? = null
        fun setLoading(isLoading: Boolean) {
            loadingMore = isLoading
        }

        /**
         * Attaches a listener only when the page has more content and the layout manager is a
         * grid, so pages without paging never request catalog pages.
         */
        fun attachScrollListener() {
            if (hasMore && contentPageRecycler.layoutManager is GridLayoutManager) {
                contentPageRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Scrolling stops once the list can no longer scroll downward.
                        if (!recyclerView.canScrollVertically(1)) {
                            recyclerView.stopScroll()
                        }
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        // firstVisible holds the total item count here, not a position.
                        firstVisible = layoutManager.itemCount
                        lastVisible = layoutManager.findLastVisibleItemPosition()
                        // For example, with 50 items and the last visible at position 41, 50 <= 41
                        // + 10 asks for the next page; a last position of -1 (nothing laid out)
                        // skips the call but still sets the flag.
                        if (!loadingMore && firstVisible <= lastVisible + loadMoreThreshold) {
                            if (onLoadMoreListener != null && lastVisible != -1) {
                                onLoadMoreListener!!.onLoadMore()
                            }
                            // Set even when the listener was not called, so no further request is
                            // made until appendCatalog clears the flag.
                            loadingMore = true
                        }

                        // Runs on every scroll event, so the app bar elevation follows whether the
                        // first row is fully visible.
                        updateToolbarElevation()

                    }
                })
            }
        }

        /**
         * Set once in onCreateView; without a listener the scroll check only sets the loading
         * flag.
         */
        fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
            onLoadMoreListener = listener
        }

        /**
         * View type codes: section layouts use 1 to 7, the heading string 8, catalog items 9 and
         * loading rows 10, and -1 marks anything unrecognised.
         */
        private val unknownType = -1
        private val headerType = 1
        val smallGridType = 2
        private val largeGridType = 3
        private val priceType = 4
        private val listType = 5
        private val smallListType = 6
        private val scrollerType = 7
        private val browseTitleType = 8
        /**
         * Public because spanSizeFor compares against it to give catalog items a single span.
         */
        val catalogItemType = 9
        private val loadingType = 10

        /**
         * Only catalog item rows react: the product page opens with the display variant's ID and
         * price, or -1 and an empty price without a variant, and the click is then logged.
         */
        override fun onSelectionChanged(position: Int, selected: Boolean) {
            if (this@ContentPageFragment.content[position] is CatalogItem) {
                val catalogItem = this@ContentPageFragment.content[position] as CatalogItem
                if (mActivity != null) {
                    val displayVariant: Variant? = catalogItem.displayVariant
                    mActivity?.openProductPage(
                            catalogItem.catalogItemId,
                            catalogItem.name,
                            null,
                            if (displayVariant != null) displayVariant.variantId else -1,
                            displayVariant?.displayPrice ?: ""
                    )
                    AnalyticsHelper.gaProductClick(
                            mActivity!!,
                            UITools.getScreenName(content),
                            UITools.getProductListName(content),
                            null,
                            catalogItem
                    )
                }
            }
        }

        /**
         * An empty list yields 0 rows.
         */
        override fun getItemCount(): Int {
            return if (Tools.notEmpty(this@ContentPageFragment.content)) this@ContentPageFragment.content.size else 0
        }

        /**
         * A content section maps its layout to a view type, with unknown layouts mapped to
         * unknownType; a scroller section becomes scrollerType, and a section with neither becomes
         * unknownType.
         */
        private fun sectionTypeOf(block: SectionFields.Section): Int {
            val contentSection: ContentSection? = block.contentSection()
            val scrollerSection: ScrollerSection? = block.scrollerSection()

            if (contentSection != null) {
                return when (contentSection.layout()) {
                    SectionLayout.SMALL_GRID -> smallGridType
                    SectionLayout.LARGE_GRID -> largeGridType
                    SectionLayout.PRICE -> priceType
                    SectionLayout.LIST -> listType
                    SectionLayout.SMALL_LIST -> smallListType
                    SectionLayout.HEADER -> headerType
                    else -> unknownType
                }
            } else if (scrollerSection != null) {
                return scrollerType
            } else {
                return unknownType
            }
        }

        /**
         * A position outside the list is caught and reported as unknownType instead of throwing.
         */
        override fun getItemViewType(position: Int): Int {
            var item: Any? = null
            try { item = this@ContentPageFragment.content[position] } catch (e: Exception) { }

            return when (item) {
                is CategoryPageQuery.Category_section -> sectionTypeOf(item.fragments().sectionFields().section())
                is GiftingPageQuery.Category_section -> sectionTypeOf(item.fragments().sectionFields().section())
                is String -> browseTitleType
                is CatalogItem -> catalogItemType
                is LoadingProgress -> loadingType
                else -> unknownType
            }
        }

        /**
         * Each section type inflates its own layout and holder; catalog items and loading rows use
         * the shared browse holders, and unknown types get an empty placeholder view.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                headerType -> {
                    val root = LayoutInflater.from(parent!!.context)
                            .inflate(R.layout.content_section_header, parent, false)
                    SectionHeaderHolder(root)
                }
                smallGridType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.content_section_small_grid, parent, false)
                    SmallGridSectionHolder(root)
                }
                largeGridType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.content_section_large_grid, parent, false)
                    LargeGridSectionHolder(root)
                }
                priceType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.content_section_price, parent, false)
                    PriceSectionHolder(root)
                }
                listType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.content_section_list, parent, false)
                    ListSectionHolder(root)
                }
                smallListType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.content_section_small_list, parent, false)
                    SmallListSectionHolder(root)
                }
                scrollerType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.shelves_scroller, parent, false)
                    ShelvesScrollerHolder(root)
                }
                browseTitleType -> {
                    val root = LayoutInflater.from(parent.context)
                            .inflate(R.layout.content_section_browse_title, parent, false)
                    BrowseTitleHolder(root)
                }
                // The product holder is given this adapter, so its clicks come back through
                // onSelectionChanged.
                catalogItemType -> CatalogItemViewHolder(parent, this)
                loadingType -> LoadingViewHolder(parent)
                else -> EmptyViewHolder(View(context))
            }
        }

        /**
         * The casts rely on onCreateViewHolder having built the holder matching the same view
         * type; unknown types are left unbound.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewType = getItemViewType(position)

            // Every section type is handled here; any other type leaves the holder as created.
            when (viewType) {
                headerType -> bindSectionHeader(holder as SectionHeaderHolder, position)
                smallGridType -> bindSmallGrid(holder as SmallGridSectionHolder, position)
                largeGridType -> bindLargeGrid(holder as LargeGridSectionHolder, position)
                priceType -> bindPrice(holder as PriceSectionHolder, position)
                listType -> bindList(holder as ListSectionHolder, position)
                smallListType -> bindSmallList(holder as SmallListSectionHolder, position)
                scrollerType -> bindScroller(holder as ShelvesScrollerHolder, position)
                browseTitleType -> bindBrowseTitle(holder as BrowseTitleHolder, position)
                catalogItemType -> bindCatalogItem(holder as CatalogItemViewHolder, position)
                loadingType -> UITools.bindLoadingProgress(holder as LoadingViewHolder)
            }
        }

        /**
         * A String row is the heading added by appendCatalog, formatted into the browse title
         * resource.
         */
        fun bindBrowseTitle(holder: BrowseTitleHolder, position: Int) {
            holder.title.text = getString(R.string.browse_categories_all, this@ContentPageFragment.content[position] as String)
        }

        /**
         * Only the first content block is shown: its body as the title, hidden when empty, and its
         * image.
         */
        fun bindSectionHeader(holder: SectionHeaderHolder, position: Int) {
            val block = blockSectionOf(this@ContentPageFragment.content[position])
            if (block != null && Tools.notEmpty(block.contentBlocks())) {
                // A header with no blocks leaves the holder as it was last bound.
                val asset: ContentSection.ContentBlock = block.contentBlocks()[0]
                if (Tools.notEmpty(asset.body())) {
                    holder.title.visibility = VISIBLE
                    holder.title.text = asset.body()
                } else {
                    holder.title.visibility = GONE
                }
                UITools.load(
                        context,
                        asset.imageUrl() ?: "",
                        holder.image,
                        UITools.ImgixLocation.SCRIVITO,
                        UITools.ImgixSize.LARGE
                )
            }
        }

        /**
         * Non-content-section rows return early; otherwise the title is shown when present and the
         * blocks go to a nested two-column grid.
         */
        fun bindLargeGrid(holder: LargeGridSectionHolder, position: Int) {
            val block = blockSectionOf(this@ContentPageFragment.content[position]) ?: return

            if (Tools.notEmpty(block.title())) {
                holder.title.visibility = VISIBLE
                holder.title.text = block.title()
            } else {
                holder.title.visibility = GONE
            }

            // A new BlockAdapter is created on every bind, carrying this row's view type so the
            // nested rows use the matching block layout.
            holder.recycler.adapter = BlockAdapter(getItemViewType(position), block.contentBlocks())
            val layoutManager = holder.recycler.layoutManager as GridLayoutManager
            // Two columns with one span per block give two blocks per row.
            layoutManager.spanCount = 2
            layoutManager.setSpanSizeLookup(
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int = 1
                    }
            )

            // The button is shown only when both its title and its URL are non-empty; its click
            // opens the URL through openSectionButton.
            if (Tools.notEmpty(block.buttonTitle()) && Tools.notEmpty(block.buttonUrl())) {
                holder.button.visibility = VISIBLE
            } else {
                holder.button.visibility = GONE
            }
        }

        /**
         * Binds the same way as the grids, but keeps the layout manager from the list layout.
         */
        fun bindList(holder: ListSectionHolder, position: Int) {
            val block = blockSectionOf(this@ContentPageFragment.content[position]) ?: return

            if (Tools.notEmpty(block.title())) {
                holder.title.visibility = VISIBLE
                holder.title.text = block.title()
            } else {
                holder.title.visibility = GONE
            }

            holder.recycler.adapter = BlockAdapter(getItemViewType(position), block.contentBlocks())

            if (Tools.notEmpty(block.buttonTitle()) && Tools.notEmpty(block.buttonUrl())) {
                holder.button.visibility = VISIBLE
            } else {
                holder.button.visibility = GONE
            }
        }

        /**
         * Price sections have a title and a two-column grid of blocks and no button.
         */
        fun bindPrice(holder: PriceSectionHolder, position: Int) {
            val block = blockSectionOf(this@ContentPageFragment.content[position]) ?: return

            if (Tools.notEmpty(block.title())) {
                holder.title.visibility = VISIBLE
                holder.title.text = block.title()
            } else {
                holder.title.visibility = GONE
            }

            holder.recycler.adapter = BlockAdapter(getItemViewType(position), block.contentBlocks())
            val layoutManager = holder.recycler.layoutManager as GridLayoutManager
            layoutManager.spanCount = 2
            layoutManager.setSpanSizeLookup(
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int = 1
                    }
            )
        }

        /**
         * Rows of this type are always CatalogItem entries, so the cast holds; UITools binds them
         * in grid style.
         */
        internal fun bindCatalogItem(holder: CatalogItemViewHolder, position: Int) {
            val catalogItem = this@ContentPageFragment.content[position] as CatalogItem
            UITools.bindCatalogItem(
                    mActivity,
                    holder,
                    catalogItem,
                    UITools.ViewType.GRID,
                    content
            )
        }

        /**
         * Binds a scroller row from the products stored under its identifier, hiding the card
         * until updateScroller has stored at least one item.
         */
        fun bindScroller(holder: ShelvesScrollerHolder, position: Int) {
            val section = sectionLinkOf(this@ContentPageFragment.content[position])
            if (section != null) {
                // The key is rebuilt the same way as in findSection, so it matches what
                // updateScroller stored.
                var urlString = section.url() ?: ""

                if (section.isRecommendations()) urlString += "&recs=true"

                // No entry yet, which covers both a pending request and one that was never sent,
                // gives 0 and hides the card.
                val dataCount = itemsByIdentifier[urlString]?.size ?: 0

                if (dataCount > 0) {
                    holder.card.visibility = VISIBLE

                    if (Tools.notEmpty(section.title())) {
                        holder.title.visibility = VISIBLE
                        holder.title.text = section.title()
                    } else {
                        holder.title.visibility = GONE
                    }

                    // No content blocks are passed; the nested adapter counts and binds the
                    // products stored under urlString instead.
                    holder.recycler.adapter = BlockAdapter(getItemViewType(position),
                            ArrayList<ContentSection.ContentBlock>(), urlString)

                    // A horizontal grid with the section's row count as spans; rows() is asserted
                    // non-null.
                    val layoutManager = GridLayoutManager(
                            mActivity,
                            section.rows()!!,
                            GridLayoutManager.HORIZONTAL,
                            false
                    )
                    layoutManager.setSpanSizeLookup(
                            object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int = 1
                            }
                    )

                    holder.recycler.layoutManager = layoutManager

                    // The button needs a non-empty URL and button title; its click goes through
                    // ShelvesScrollerHolder.onClick.
                    if (Tools.notEmpty(section.url()) && Tools.notEmpty(section.buttonTitle())) {
                        holder.button.visibility = VISIBLE
                    } else {
                        holder.button.visibility = GONE
                    }

                } else {
                    // A hidden card is sized to zero by applyScrollerLayout below, so it takes no
                    // space.
                    holder.card.visibility = GONE
                }
            }

            // Runs even when the row is not a scroller section, so the card size always follows
            // its current visibility.
            holder.recycler.setPadding(0, 0, 0, 0)
            applyScrollerLayout(holder.card)
        }

        /**
         * Same pattern as bindLargeGrid, using the small grid layouts and a two-column nested
         * grid.
         */
        fun bindSmallGrid(holder: SmallGridSectionHolder, position: Int) {
            val block = blockSectionOf(this@ContentPageFragment.content[position]) ?: return

            if (Tools.notEmpty(block.title())) {
                holder.title.visibility = VISIBLE
                holder.title.text = block.title()
            } else {
                holder.title.visibility = GONE
            }

            holder.recycler.adapter = BlockAdapter(getItemViewType(position), block.contentBlocks())
            val layoutManager = holder.recycler.layoutManager as GridLayoutManager
            layoutManager.spanCount = 2
            layoutManager.setSpanSizeLookup(
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int = 1
                    }
            )

            if (Tools.notEmpty(block.buttonTitle()) && Tools.notEmpty(block.buttonUrl())) {
                holder.button.visibility = VISIBLE
            } else {
                holder.button.visibility = GONE
            }
        }

        /**
         * Blocks are shown as facet link rows with the list's own layout manager.
         */
        fun bindSmallList(holder: SmallListSectionHolder, position: Int) {
            val block = blockSectionOf(this@ContentPageFragment.content[position]) ?: return

            if (Tools.notEmpty(block.title())) {
                holder.title.visibility = VISIBLE
                holder.title.text = block.title()
            } else {
                holder.title.visibility = GONE
            }

            holder.recycler.adapter = BlockAdapter(getItemViewType(position), block.contentBlocks())

            if (Tools.notEmpty(block.buttonTitle()) && Tools.notEmpty(block.buttonUrl())) {
                holder.button.visibility = VISIBLE
            } else {
                holder.button.visibility = GONE
            }
        }

        /**
         * Returns the content section of a category or gifting section, or null for scroller
         * sections and other rows.
         */
        private fun blockSectionOf(item: Any?): ContentSection? {
            return when (item) {
                is GiftingPageQuery.Category_section -> item.fragments().sectionFields().section().contentSection()
                is CategoryPageQuery.Category_section -> item.fragments().sectionFields().section().contentSection()
                else -> null
            }
        }

        /**
         * Returns the scroller section of a category or gifting section, or null for content
         * sections and other rows.
         */
        private fun sectionLinkOf(item: Any?): ScrollerSection? {
            return when (item) {
                is GiftingPageQuery.Category_section -> item.fragments().sectionFields().section().scrollerSection()
                is CategoryPageQuery.Category_section -> item.fragments().sectionFields().section().scrollerSection()
                else -> null
            }
        }

        private fun openSectionLink(section: ScrollerSection?) {
            openLink("shopapp://" + section?.url()
            )
            mActivity?.let {
                AnalyticsHelper.gaContentClick(
                        it,
                        getScreenName(),
                        section?.url()
                )
            }
        }

        private fun openSectionButton(section: ContentSection?) {
            openLink("shopapp://" + section?.buttonUrl())
            mActivity?.let {
                AnalyticsHelper.gaContentClick(it, getScreenName(), section?.buttonUrl())
            }
        }

        /**
         * Block URLs are opened as given, and an empty string is passed when a block has none.
         */
        fun openBlock(block: ContentSection.ContentBlock) {
            openLink(block.url() ?: "")
            mActivity?.let {
                AnalyticsHelper.gaContentClick(
                        it,
                        getScreenName(),
                        block.url()
                )
            }
        }

        /**
         * Base for the section holders, and the holder for unknown view types; its empty onClick
         * is overridden by holders that wire a button.
         */
        open inner class EmptyViewHolder(view: View) : BaseViewHolder(view), View.OnClickListener {
            override fun onClick(v: View?) {
            }
        }

        /**
         * Common parent for the content section holders.
         */
        open inner class SectionViewHolder(view: View) : EmptyViewHolder(view)

        /**
         * Holder for header sections: one text and one image, with no click handling.
         */
        inner class SectionHeaderHolder(root: View) : SectionViewHolder(root) {
            val title = root.findViewById<TextView>(R.id.content_section_header_text)
            val image = root.findViewById<ImageView>(R.id.content_section_header_image)
        }

        /**
         * The button click looks the section up from the row's current position at click time, so
         * it follows the item now bound to this holder.
         */
        inner class SmallGridSectionHolder(root: View) : SectionViewHolder(root), View.OnClickListener {
            override fun onClick(view: View?) {
                val section = blockSectionOf(this@ContentPageFragment.content[adapterPosition])
                openSectionButton(section)
            }

            val title = root.findViewById<TextView>(R.id.content_section_small_title)
            val recycler = root.findViewById<RecyclerView>(R.id.content_section_small_recycler)
            val button = root.findViewById<TextView>(R.id.content_section_small_button)

            init {
                button.setOnClickListener(this)
            }
        }

        inner class LargeGridSectionHolder(root: View) : SectionViewHolder(root), View.OnClickListener {
            override fun onClick(view: View?) {
                val section = blockSectionOf(this@ContentPageFragment.content[adapterPosition])
                openSectionButton(section)
            }

            val title = root.findViewById<TextView>(R.id.content_section_grid_title)
            val recycler = root.findViewById<RecyclerView>(R.id.content_section_grid_recycler)
            val button = root.findViewById<TextView>(R.id.content_section_grid_button)

            init {
                button.setOnClickListener(this)
            }
        }

        /**
         * No button is wired, so a price section row itself has no click.
         */
        inner class PriceSectionHolder(root: View) : SectionViewHolder(root) {
            val title = root.findViewById<TextView>(R.id.content_section_price_title)
            val recycler = root.findViewById<RecyclerView>(R.id.content_section_price_recycler)
        }

        inner class ListSectionHolder(root: View) : SectionViewHolder(root), View.OnClickListener {
            override fun onClick(view: View?) {
                val section = blockSectionOf(this@ContentPageFragment.content[adapterPosition])
                openSectionButton(section)
            }

            val title = root.findViewById<TextView>(R.id.content_section_list_title)
            val recycler = root.findViewById<RecyclerView>(R.id.content_section_list_recycler)
            val button = root.findViewById<TextView>(R.id.content_section_list_button)

            init {
                button.setOnClickListener(this)
            }
        }

        inner class SmallListSectionHolder(root: View) : SectionViewHolder(root), View.OnClickListener {
            override fun onClick(view: View?) {
                val section = blockSectionOf(this@ContentPageFragment.content[adapterPosition])
                openSectionButton(section)
            }

            val title = root.findViewById<TextView>(R.id.content_section_small_list_title)
            val recycler = root.findViewById<RecyclerView>(R.id.content_section_small_list_recycler)
            val button = root.findViewById<TextView>(R.id.content_section_small_list_button)

            init {
                button.setOnClickListener(this)
            }
        }

        /**
         * Holder for scroller rows; its button opens the section, while clicks on single products
         * are handled by ScrollerBlockHolder.
         */
        inner class ShelvesScrollerHolder(root: View) : EmptyViewHolder(root), View.OnClickListener {
            override fun onClick(view: View?) {
                val item = this@ContentPageFragment.content[adapterPosition]
                val section = sectionLinkOf(item)
                if (section != null) {
                    var urlString = section.url()
                    // For recommendation sections the logged URL gets "&recommended=true" added,
                    // while the link opened is chosen by whether a category ID can be parsed.
                    if (section.isRecommendations()) {
                        urlString += "&recommended=true"
                        val catId = CatalogTools.getFacetIdFromUrl(section.url() ?: "", "cid")
                        if (catId != -1) {
                            mActivity?.openRecommendations(catId)
                        } else {
                            openLink("shopapp://" + section.url())
                        }
                    } else {
                        openLink("shopapp://" + section.url())
                    }
                    mActivity?.let {
                        AnalyticsHelper.gaContentClick(
                                it,
                                getScreenName(),
                                urlString
                        )
                    }
                }
            }

            /**
             * This card is the view that applyScrollerLayout sizes and that bindScroller shows or
             * hides.
             */
            val card = root.findViewById<CardView>(R.id.shelves_scroller_card)
            val title = root.findViewById<TextView>(R.id.shelves_scroller_title)
            val recycler = root.findViewById<RecyclerView>(R.id.shelves_scroller_recycler)
            val button = root.findViewById<TextView>(R.id.shelves_scroller_button)

            init {
                button.setOnClickListener(this)
            }
        }

        /**
         * Holder for the heading string row.
         */
        inner class BrowseTitleHolder(root: View) : SectionViewHolder(root) {
            val title = root.findViewById<TextView>(R.id.content_section_browse_title)
        }

        /**
         * Nested adapter for one section row; every item has the same viewType, content sections
         * take their items from contentBlocks, and scrollers read itemsByIdentifier under `url`.
         */
        inner class BlockAdapter(
                private val viewType: Int,
                private val contentBlocks: List<ContentSection.ContentBlock>,
                private val url: String = "") : RecyclerView.Adapter<BaseViewHolder>() {
            /**
             * Content types count their blocks; a scroller counts the products stored under its
             * key, and 0 when none are stored or for any other type.
             */
            override fun getItemCount(): Int {
                return when{
                    viewType == smallGridType -> contentBlocks.size
                    viewType == largeGridType -> contentBlocks.size
                    viewType == priceType -> contentBlocks.size
                    viewType == listType -> contentBlocks.size
                    viewType == smallListType -> contentBlocks.size
                    // Read on every call, so the count follows the map when updateScroller stores
                    // new items and the row is rebound.
                    viewType == scrollerType && itemsByIdentifier.containsKey(url) -> itemsByIdentifier[url]?.size ?: 0
                    else -> {0}
                }
            }

            /**
             * All items of one nested adapter share the row's view type.
             */
            override fun getItemViewType(position: Int): Int {
                return viewType
            }

            /**
             * Dispatches to the block binders; the casts match the holders built in
             * onCreateViewHolder for the same type.
             */
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val viewType = getItemViewType(position)

                when (viewType) {
                    smallGridType -> bindSmallGridBlock(holder as SmallGridBlockHolder, position)
                    largeGridType -> bindLargeGridBlock(holder as LargeGridBlockHolder, position)
                    priceType -> bindPriceBlock(holder as PriceBlockHolder, position)
                    listType -> bindListBlock(holder as ListBlockHolder, position)
                    smallListType -> bindFacetLinkBlock(holder as FacetLinkBlockHolder, position)
                    scrollerType -> bindScrollerBlock(holder as ScrollerBlockHolder, position)
                }
            }

            /**
             * Small list sections use the facet link row layout, and scrollers use the product
             * block layout.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return when (viewType) {
                    smallGridType -> {
                        val root = LayoutInflater.from(parent.context)
                                .inflate(R.layout.category_content_section_small_grid_block, parent, false)
                        SmallGridBlockHolder(root)
                    }
                    largeGridType -> {
                        val root = LayoutInflater.from(parent.context)
                                .inflate(R.layout.category_content_section_large_grid_block, parent, false)
                        LargeGridBlockHolder(root)
                    }
                    priceType -> {
                        val root = LayoutInflater.from(parent.context)
                                .inflate(R.layout.category_content_section_price_block, parent, false)
                        PriceBlockHolder(root)
                    }
                    listType -> {
                        val root = LayoutInflater.from(parent.context)
                                .inflate(R.layout.category_content_section_list_block, parent, false)
                        ListBlockHolder(root)
                    }
                    smallListType -> {
                        val root = LayoutInflater.from(parent.context)
                                .inflate(R.layout.facet_link_row, parent, false)
                        FacetLinkBlockHolder(root)
                    }
                    scrollerType -> {
                        val root = LayoutInflater.from(parent.context)
                                .inflate(R.layout.category_content_scroller_block, parent, false)
                        ScrollerBlockHolder(root)
                    }
                    else -> BaseViewHolder(View(context))
                }
            }

            /**
             * Title and medium image for one small grid block.
             */
            fun bindSmallGridBlock(holder: SmallGridBlockHolder, position: Int) {
                val block = contentBlocks[position]
                holder.title.text = block.title()
                UITools.load(
                        context,
                        block.imageUrl() ?: "",
                        holder.image,
                        UITools.ImgixLocation.SCRIVITO,
                        UITools.ImgixSize.MEDIUM
                )
            }

            /**
             * The title is hidden when the block has none; the image loads either way.
             */
            fun bindLargeGridBlock(holder: LargeGridBlockHolder, position: Int) {
                val block = contentBlocks[position]
                if (Tools.notEmpty(block.title())) {
                    holder.title.visibility = VISIBLE
                    holder.title.text = block.title()
                } else {
                    holder.title.visibility = GONE
                }
                UITools.load(
                        context,
                        block.imageUrl() ?: "",
                        holder.image,
                        UITools.ImgixLocation.SCRIVITO,
                        UITools.ImgixSize.MEDIUM
                )
            }

            /**
             * List blocks show title, body and image.
             */
            fun bindListBlock(holder: ListBlockHolder, position: Int) {
                val block = contentBlocks[position]
                holder.title.text = block.title()
                holder.body.text = block.body()
                UITools.load(
                        context,
                        block.imageUrl() ?: "",
                        holder.image,
                        UITools.ImgixLocation.SCRIVITO,
                        UITools.ImgixSize.MEDIUM
                )
            }

            /**
             * Small list blocks render as facet link rows with title and image.
             */
            fun bindFacetLinkBlock(holder: FacetLinkBlockHolder, position: Int) {
                val block = contentBlocks[position]
                holder.title.text = block.title()
                UITools.load(
                        context,
                        block.imageUrl() ?: "",
                        holder.image,
                        UITools.ImgixLocation.SCRIVITO,
                        UITools.ImgixSize.MEDIUM
                )
            }

            /**
             * Price blocks show only their title.
             */
            fun bindPriceBlock(holder: PriceBlockHolder, position: Int) {
                val block = contentBlocks[position]
                holder.title.text = block.title()
            }

            /**
             * Product for this position in the stored scroller list; a missing list leaves null
             * values in the texts.
             */
            fun bindScrollerBlock(holder: ScrollerBlockHolder, position: Int) {
                val catalogItem = itemsByIdentifier[url]?.get(position)
                holder.title.text = catalogItem?.name
                holder.price.text = catalogItem?.displayPrice
                holder.variant.text = catalogItem?.displaySize
                // The product image URL gets an "http:" prefix, and a placeholder resource is
                // passed for the image.
                UITools.load(
                        context,
                        "http:" + catalogItem?.imageUrl,
                        holder.image,
                        UITools.ImgixLocation.PRODUCT,
                        UITools.ImgixSize.MEDIUM,
                        UITools.getTopCatPlaceholderRes(2)
                )
            }

            /**
             * Each block holder opens its block from the position at click time through openBlock,
             * which also logs the click.
             */
            inner class SmallGridBlockHolder(root: View) : BaseViewHolder(root), View.OnClickListener {

                val card = root.findViewById<CardView>(R.id.content_section_grid_block_card)
                val title = root.findViewById<TextView>(R.id.content_section_grid_block_title)
                val image = root.findViewById<ImageView>(R.id.content_section_grid_block_image)

                /**
                 * contentBlocks belongs to the enclosing BlockAdapter, so the index refers to this
                 * section's blocks.
                 */
                override fun onClick(v: View?) {
                    val block = contentBlocks[adapterPosition]
                    openBlock(block)
                }

                init {
                    card.setOnClickListener(this)
                }
            }

            inner class LargeGridBlockHolder(root: View) : BaseViewHolder(root), View.OnClickListener {

                val card = root.findViewById<CardView>(R.id.content_section_grid_block_card)
                val title = root.findViewById<TextView>(R.id.content_section_grid_block_title)
                val image = root.findViewById<ImageView>(R.id.content_section_grid_block_image)

                override fun onClick(v: View?) {
                    val block = contentBlocks[adapterPosition]
                    openBlock(block)
                }

                init {
                    card.setOnClickListener(this)
                }
            }

            inner class ListBlockHolder(root: View) : BaseViewHolder(root), View.OnClickListener {

                val card = root.findViewById<CardView>(R.id.content_section_list_block_card)
                val image = root.findViewById<ImageView>(R.id.content_section_list_block_image)
                val title = root.findViewById<TextView>(R.id.content_section_list_block_title)
                val body = root.findViewById<TextView>(R.id.content_section_list_block_body)

                override fun onClick(v: View?) {
                    val block = contentBlocks[adapterPosition]
                    openBlock(block)
                }

                init {
                    card.setOnClickListener(this)
                }
            }

            inner class FacetLinkBlockHolder(root: View) : BaseViewHolder(root), View.OnClickListener {

                val card = root.findViewById<CardView>(R.id.facet_link_card)
                val image = root.findViewById<ImageView>(R.id.facet_link_image)
                val title = root.findViewById<TextView>(R.id.facet_link_title)

                override fun onClick(v: View?) {
                    val block = contentBlocks[adapterPosition]
                    openBlock(block)
                }

                init {
                    card.setOnClickListener(this)
                }
            }

            inner class PriceBlockHolder(root: View) : BaseViewHolder(root), View.OnClickListener {

                val card = root.findViewById<CardView>(R.id.content_section_price_block_layout)
                val title = root.findViewById<TextView>(R.id.content_section_price_block_title)

                override fun onClick(v: View?) {
                    val block = contentBlocks[adapterPosition]
                    openBlock(block)
                }

                init {
                    card.setOnClickListener(this)
                }
            }

            /**
             * Holder for one product inside a scroller; the whole card opens the product's click
             * URL.
             */
            inner class ScrollerBlockHolder(root: View) : BaseViewHolder(root), View.OnClickListener {

                val card = root.findViewById<CardView>(R.id.content_scroller_block_card)
                val image = root.findViewById<ImageView>(R.id.content_scroller_block_image)
                val title = root.findViewById<TextView>(R.id.content_scroller_block_title)
                val price = root.findViewById<TextView>(R.id.content_scroller_block_price)
                val variant = root.findViewById<TextView>(R.id.content_scroller_block_variant)

                override fun onClick(v: View?) {
                    // Returns without action when no product is stored at this position.
                    val catalogItem = itemsByIdentifier[url]?.get(adapterPosition) ?: return

                    val clickUrl = catalogItem?.clickUrl ?: ""
                    openLink(clickUrl)

                    // `url` is the scroller key, so for recommendations it includes "&recs=true"
                    // and findSection can match it directly.
                    val catId = CatalogTools.getFacetIdFromUrl(url, "cid")
                    val section = findSection(url)

                    mActivity?.let {
                        // Recommendation clicks are tracked under "UserRecsCategory:" plus the
                        // category ID; other clicks use the screen name as the list name.
                        if (section != null && section.isRecommendations()) {
                            AnalyticsTracker.trackCatalogItemClick(
                                    it,
                                    getScreenName(),
                                    "UserRecsCategory:$catId",
                                    catalogItem!!
                            )
                        } else {
                            AnalyticsTracker.trackCatalogItemClick(
                                    it,
                                    getScreenName(),
                                    getScreenName(),
                                    catalogItem!!
                            )
                        }
                    }
                }

                init {
                    card.setOnClickListener(this)
                }
            }
        }
    }

    /**
     * Called by the adapter's scroll listener when the end of the list comes within the threshold;
     * onCreateView supplies the implementation that loads the next page.
     */
    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
