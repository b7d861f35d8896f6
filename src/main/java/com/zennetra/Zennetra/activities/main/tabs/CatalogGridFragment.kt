/*
 * Shows a paged grid of catalog products for browsing or searching, with a header above it holding
 * a banner, a title, category pills, a result count, a sort spinner and a facet panel.
 * fetchCatalog builds request parameters from the sticky store facets, the given facets, the sort,
 * the query and the address, then loads one page in a coroutine. The result goes through
 * handleResult to handleCatalogResponse, which copies the response into the fragment's state
 * fields, builds the grid rows, submits them to catalogAdapter and redraws the header. Reaching
 * the end of the grid requests nextPage. A reply is appended only when its page equals nextPage;
 * otherwise it replaces the list. onCreate must read the arguments before the view exists,
 * onCreateView creates the adapter once, onResume either refetches or redraws the header from the
 * stored fields, and onStop releases the video players.
 */
package com.zennetra.Zennetra.activities.main.tabs

import adapters.CatalogAdapter
import adapters.FacetAdapter
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.analytics.AnalyticsLogger
import com.zennetra.Zennetra.analytics.ImpressionTracker
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.adapters.PillAdapter
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Category
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.Pill
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.model.Sort
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.Callout
import com.zennetra.Zennetra.util.CatalogDisplayItem
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.Size
import com.zennetra.Zennetra.util.Source
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.Zennetra.util.TimestampTools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.getImageUrl
import com.zennetra.Zennetra.util.toBannerUi
import com.zennetra.Zennetra.util.toProductCardUi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.squareup.picasso.Picasso
import databinding.FragmentCatalogGridBinding
import databinding.TakeoverBottomBannerBinding
import header.HeaderToggle
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A catalog fragment that also listens to the header toggle; a toggle change reloads page 1 with
 * the current facets and query.
 */
@Instrumented
class CatalogGridFragment : BaseFragment(), HeaderToggle.Listener {

    /**
     * Argument keys are prefixed with the class name. extraStartingFacets carries a JSON list of
     * Facet and extraSearchQuery a plain string; both are read only in onCreate.
     */
    companion object {
        private val className: String = CatalogGridFragment::class.java.name
        val extraStartingFacets = "$className.extra_starting_facets"
        val extraSearchQuery = "$className.extra_search_query"
    }

    /**
     * lateinit, so the first fetchCatalog coroutine throws if this has not been injected by then.
     */
    @Inject
    lateinit var productRepository: ProductRepository

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws
     * NullPointerException outside that window, which onSaveInstanceState catches.
     */
    private var _binding: FragmentCatalogGridBinding? = null
    private val binding: FragmentCatalogGridBinding
        get() = _binding!!
    /**
     * Created on first use, which is the first header redraw that has pills. It captures content
     * at that moment, so onCreate must have set content already, and mActivity must be non-null
     * then. BROWSE is used when content is null.
     */
    private val paginationHelper: PillAdapter by lazy { PillAdapter(mActivity!!, this, content ?: UITools.Content.BROWSE) }
    /**
     * Created once in onCreateView and kept across view recreation, so the loaded rows and the
     * end-of-grid callback survive a rotation of the view.
     */
    private lateinit var catalogAdapter: CatalogAdapter
    /**
     * Replaced on every header redraw with the facets passed to updateHeader2; changeSort reads
     * its current facets for tracking.
     */
    private lateinit var facetAdapter: FacetAdapter

    // state
    private var stickyFacets: List<Facet.Option> = App.get().getFacetOptions("sid", true)
    /**
     * Read once when the fragment is constructed; when present, its latitude and longitude go into
     * every request.
     */
    private var address: Address? = App.get().selectedAddress
    /**
     * Sent as perPage on every request and compared against the first visible row in scrollToTop.
     */
    private var pageSize: Int = App.get().config.catalogItemsPerPage
    /**
     * Set by onShowSearchInstead. The retry action in showEmptyError passes it on as
     * isSearchInsteadSearch, so a retry keeps the same preprocessing choice.
     */
    private var isFacetsReset = false
    /**
     * -1 means the response had no top-level category. Values 2 to 5 are the top-level categories
     * that applyFacetPrefix and buildPills treat specially.
     */
    private var categoryId: Int = -1
    private var queryLabel: String = "Browse"
    private var searchQuery: String = ""
    private var banners: List<Banner>? = null
    private var facets: List<Facet> = emptyList()
    private var sortOptions: List<Sort.Option> = emptyList()
    private var pills: List<Pill> = emptyList()
    private var isSpellChecked = false
    private var isDeadendSearch = false
    private var hitCount = 0
    private var selectedFacetCount = 0
    private var selectedSortPosition = 0
    /**
     * Category reported by the response for the preprocessed query; onShowSearchInstead adds it
     * back as a "cid" facet when it is positive.
     */
    private var preProcessCategory: Int = -1
    /**
     * currentPage is the page of the last response. nextPage is null once the server reports no
     * further page, and it is also the page number a response must carry to be appended.
     */
    private var currentPage: Int = 1
    private var nextPage: Int? = currentPage + 1
    /**
     * First fully visible row saved in onSaveInstanceState; handleCatalogResponse scrolls back to
     * it after a first-page response.
     */
    private var scrollPosition: Int = 0
    /**
     * Set in onCreate to SEARCH when a query argument exists and to BROWSE otherwise.
     */
    private var content: UITools.Content? = null

    // sort
    private lateinit var sortAdapter: SortSpinnerAdapter
    /**
     * Replaced on each header redraw together with sortAdapter, so each new spinner starts with a
     * fresh touch flag.
     */
    private lateinit var sortInteractionListener: SortInteractionListener

    /**
     * Runs when a video ad's call-to-action is tapped. It tracks the click with an empty placement
     * when none is given, then opens the last argument (the slot) as a link.
     */
    private val videoAdCallback: (videoFragment:String, adPlacement:String?, topVid : ShelvesResponse.Video?, slotId:String?) -> Unit = { screenName: String, placement: String?, video: ShelvesResponse.Video?, slot:String? ->
        Analytics.trackVideoAdClicked(screenName, placement ?: "", video)
        openLink(slot)
    }

    /**
     * Builds the full row list for the grid by taking the rows already shown and appending this
     * page's product cards. If the merged list holds no product card at all, an empty-state row is
     * added. The secondary banner goes at index 8, then the shelf, an optional video ad and a
     * loading spinner are appended. Example: a first page of 20 products gives products at 0–7,
     * the banner at 8, products at 9–20, the shelf at 21, the video at 22 and the spinner at 23.
     */
    private fun buildDisplayItems(
        currentList: List<CatalogDisplayItem>,
        catalogItems: List<CatalogItem>,
        banners: List<Banner>?,
        shelf: ShelvesResponse.Shelf?,
        roadsign: String?,
        hasMore: Boolean,
        videos: List<ShelvesResponse.Video>,
    ): List<CatalogDisplayItem> {
        // Product cards
        val productCards = catalogItems.toProductCardUi(
            resources = resources,
            screenName = currentDisplayName(),
            listName = roadsign ?: currentDisplayName(),
            listType = Analytics.ListType.GRID,
            searchQuery = searchQuery,
            getCurrentList = { catalogAdapter.currentList },
            onFavorite = { catalogItem: CatalogItem, isNewAdd: Boolean ->
                mActivity?.onQuantityChanged(
                    currentDisplayName(),
                    isNewAdd,
                    catalogItem.name,
                    catalogItem.catalogItemId
                )
            },
            onSelectItem = { catalogItemId: Int,
                productId: Int,
                name: String,
                badge: String?,
                productStock: Int,
                displayPrice: String ->
                mActivity?.openCatalogItem(productId, name, badge, productStock, displayPrice)
            },
        )

        // Merged loadings
        val displayItems = currentList + productCards
        // Mutable copy so the banner can be inserted at a fixed index.
        val currentItems = ArrayList<CatalogDisplayItem>(displayItems)
        // The check covers earlier pages too, so a later page with zero products adds no
        // empty-state row once any product card is shown. The copy depends on searchQuery, which
        // handleCatalogResponse has already updated from the response.
        if (currentItems.none { it is CatalogDisplayItem.ProductCardUi }) {
            currentItems += CatalogDisplayItem.LoadingErrorUi(
                errorMessage = getString(
                    if (searchQuery.isEmpty()) {
                        // No products
                        R.string.browse_empty_normal_copy
                    } else {
                        // No search results
                        R.string.browse_empty_search_results
                    }
                )
            )
        }

        // Midpoint banner
        val banner = banners?.firstOrNull { it.bannerSlot == Banner.Slot.SECONDARY.key }
        // On appended pages index 8 already holds the banner from page 1, so no second banner is
        // inserted there. Only the first banner in the SECONDARY slot is used.
        if (currentItems.getOrNull(8) !is CatalogDisplayItem.BannerUi && banner != null) {
            val placement = banner.getPlacement(roadsign ?: currentDisplayName())
            val bannerUi = banner.toBannerUi(
                screenName = currentDisplayName(),
                placement = placement,
                bannerSlot = Banner.Slot.SECONDARY,
                topCategory = categoryId,
                onClick = { clickUrl -> openLink(clickUrl) },
            )
            // With 8 or fewer rows, for example 5, the banner is appended at the end (index 5)
            // instead of being inserted.
            if (currentItems.size <= 8) {
                currentItems.add(bannerUi)
            } else {
                currentItems.add(8, bannerUi)
            }
        }

        // Shelf
        if (shelf != null) {
            // A null name becomes empty and a null sponsored flag becomes false.
            val name = shelf.name ?: ""
            val isSponsored = shelf.isSponsored ?: false
            // Shelf cards are tracked as SHELF rows. Their list name falls back from the shelf
            // name to the roadsign and then to the display name.
            val products = shelf.catalogItems.toProductCardUi(
                resources = resources,
                screenName = currentDisplayName(),
                listName = shelf.name ?: roadsign ?: currentDisplayName(),
                listType = Analytics.ListType.SHELF,
                searchQuery = searchQuery,
                getCurrentList = { catalogAdapter.currentList },
                onFavorite = { catalogItem, isNewAdd ->
                    mActivity?.onQuantityChanged(
                        currentDisplayName(),
                        isNewAdd,
                        catalogItem.name,
                        catalogItem.catalogItemId
                    )
                },
                onSelectItem = { catalogItemId: Int,
                            productId: Int,
                            name: String,
                            badge: String?,
                            productStock: Int,
                            displayPrice: String ->
                    mActivity?.openCatalogItem(productId, name, badge, productStock, displayPrice)
                },
            )
            // "View all" is the button text when the link has no text.
            val buttonText = shelf.link?.text ?: "View all"
            // Tracks the tap, then opens the shelf link's href with the app's own scheme prefixed.
            val viewAll = {
                Analytics.trackShelfViewAllClicked(currentDisplayName(), "Browse", shelf.name ?: "")
                openLink("shopapp://${shelf.link?.href}")
            }
            // Added after the banner and after this page's products, so every response that
            // carries a shelf appends one more shelf row.
            currentItems += CatalogDisplayItem.ShelfUi(
                name = name,
                isSponsored = isSponsored,
                catalogItems = products,
                viewAllText = buttonText,
                onViewAllClick = viewAll,
            )
        }

        // Video ads: top slot on the first page, secondary slot on the second page
        val screenName = roadsign ?: ""
        // The first slot is used when the list started empty, which is a fresh first page. The
        // second slot is used when currentPage is 2; handleCatalogResponse has already set
        // currentPage from the response before calling here.
        val slots = ShelvesResponse.Video.Slot.catalogGridPage()
        val video = when {
            currentList.isEmpty() -> videos.firstOrNull { it.videoSlot == slots.first.value }
            currentPage == 2 -> videos.firstOrNull { it.videoSlot == slots.second.value }
            else -> null
        }
        // videoPosition is evaluated before the add, so it holds the index of the row just before
        // the ad.
        video?.let {
            currentItems +=
                CatalogDisplayItem.VideoAdViewUI(
                    screenName= screenName,
                    video = it,
                    cancelPlayWhenReady = false,
                    onCtaBtnClicked = videoAdCallback,
                    videoPosition = currentItems.lastIndex
                )
        }

        // Spinner
        if (currentItems.none { it is CatalogDisplayItem.LoadingProgressUi } && hasMore) {
            // Only one spinner is kept, and only while more pages exist. handleCatalogResponse
            // strips the old spinner before appending, so the new one ends up last.
            currentItems += CatalogDisplayItem.LoadingProgressUi
        }

        return currentItems
    }

    private fun hideSortHeader() {
        // Collapses the app bar that holds the sort header.
        binding.appBarLayout.setExpanded(false)
    }

    private fun showTip() {
        // Joins at most three facet labels and replaces any further ones with the fixed tail.
        // Example: labels A, B, C, D give "A, B, C, song pairing, and more". A null label becomes
        // an empty entry.
        val demoFacetNames = facets.joinToString(
            separator = ", ",
            limit = 3,
            truncated = "song pairing, and more"
        ) { it.label ?: "" }
        UITools.showTapTarget(
            mActivity,
            binding.facetFab,
            getString(R.string.tip_facet_fab_title),
            getString(R.string.tip_facet_fab_body, demoFacetNames),
            40
        )
    }

    /**
     * Returns the page-level fields to their defaults before a page-1 load. fetchCatalog has
     * already copied its arguments into the request by then, and handleCatalogResponse refills the
     * fields from the reply. isDeadendSearch, isFacetsReset, scrollPosition and stickyFacets are
     * left as they are.
     */
    private fun resetState() {
        currentPage = 1
        nextPage = currentPage + 1
        categoryId = -1
        queryLabel = "Browse"
        searchQuery = ""
        banners = null
        facets = emptyList()
        sortOptions = emptyList()
        pills = emptyList()
        isSpellChecked = false

        hitCount = 0
        selectedFacetCount = 0
        selectedSortPosition = 0
        preProcessCategory = -1
    }

    private fun openFacets() {
        // Passes the current facets as both arguments of the OPENED event, then shows the facet
        // panel.
        Analytics.trackFacetChange(facets, Analytics.FacetChangeType.OPENED, facets)
        showFacetsHeader()
    }

    private fun showEmptyError() {
        // Replaces the whole grid with one error row. Its retry action reloads currentPage using
        // the current facets, sort, query and preprocessing choice.
        val message = getString(R.string.browse_empty_error_copy)
        val retry = {
            fetchCatalog(
                page = currentPage,
                facets = facets,
                sort = sortOptions.getOrNull(selectedSortPosition),
                searchQuery = searchQuery,
                isSearchInsteadSearch = isFacetsReset,
            )
        }

        catalogAdapter.submitItems(
            queryLabel,
            listOf(CatalogDisplayItem.LoadingErrorUi(
                errorMessage = message,
                onErrorAction = retry,
            ))
        ) {
            // Runs after the list is committed, so the scroll applies to the single error row.
            binding.catalogGridRecycler.scrollToPosition(0)
            hideSortHeader()
        }
    }

    /**
     * Turns a successful reply into state, rows and header. The order matters: the state fields
     * are written before buildDisplayItems runs, because it reads searchQuery, currentPage and
     * categoryId through currentDisplayName.
     */
    private fun handleCatalogResponse(response: CatalogResponse) {
        val abTests = App.get().config.abTests
        val searchDeadendTest = abTests?.searchDeadendTest == "variation"
        // A reply is appended only when it is the expected next page. Example: with nextPage = 3,
        // a page-3 reply keeps the shown rows minus the spinner. resetState sets nextPage to 2
        // before a page-1 load, so a page-1 reply (page 1 ≠ 2) always starts from an empty list.
        val currentList: List<CatalogDisplayItem> = if (response.page != nextPage) {
            ArrayList()
        } else {
            catalogAdapter.currentList.toMutableList().apply { removeIf { it is CatalogDisplayItem.LoadingProgressUi } }
        }

        categoryId = response.topLevelCategory?.id ?: -1
        queryLabel = response.roadsign ?: "Browse"
        searchQuery = response.searchQuery ?: ""
        // Banners are taken only from the first reply after a reset, so later pages reuse them and
        // the midpoint banner choice stays fixed.
        if (banners == null) {
            banners = response.banners ?: emptyList()
        }
        facets = response.facets ?: emptyList()
        sortOptions = response.sortOptions
        pills = buildPills(response)
        isSpellChecked = response.isSpellChecked()
        // A search counts as a dead end only in the "variation" test group, when the reply flags
        // it and the query is not blank.
        isDeadendSearch = searchDeadendTest && response.isDeadendSearch && !searchQuery.isBlank()
        hitCount = response.hits ?: 0
        selectedFacetCount = response.selectedFacets.size
        selectedSortPosition = response.selectedSortOptionPosition
        preProcessCategory = response.preProcessCategory
        currentPage = response.page ?: 1
        nextPage = response.nextPage

        // Stores the reply's sticky facets app-wide and refreshes the snapshot, so onResume
        // compares against the latest stores.
        App.get().setStickyFacets(response.stickyFacets)
        stickyFacets = App.get().getFacetOptions("sid", true)
        val catalogItems = response.catalogItems ?: emptyList()
        val displayItems = buildDisplayItems(
            currentList = currentList,
            catalogItems = catalogItems,
            banners = banners,
            shelf = response.shelves?.firstOrNull(),
            roadsign = response.roadsign,
            hasMore = response.nextPage != null,
            videos = response.videos ?: emptyList()
        )
        // Only a reply with no previous page restores the saved scroll. A saved position below 1
        // expands the sort header; anything else collapses it.
        catalogAdapter.submitItems(response.roadsign ?: currentDisplayName(), displayItems) {
            if (response.prevPage == null) {
                binding.catalogGridRecycler.scrollToPosition(scrollPosition)
                if (scrollPosition < 1) showSortHeader() else hideSortHeader()
            }
        }
        // Rebound on each reply so "search instead" acts on this reply.
        binding.searchInsteadText.setOnClickListener { onShowSearchInstead(response) }
        // The header is drawn straight from the reply, not from the fields set above.
        updateHeader(response)
    }

    /**
     * Repeats the search on page 1 with preprocessing skipped. When preProcessCategory is
     * positive, for example 7, a Facet("cid", "7") is added to the reply's facets. The reply
     * object itself gets the fragment's query and loses its "cid" facet.
     */
    private fun onShowSearchInstead(response: CatalogResponse) {
        val updatedFacets = ArrayList<Facet>(response.facets ?: emptyList()).apply {
            if (preProcessCategory > 0) {
                add(Facet("cid", preProcessCategory.toString()))
            }
        }
        response.apply {
            this.searchQuery = this@CatalogGridFragment.searchQuery
            removeFacetByKey("cid")
        }
        isFacetsReset = true
        fetchCatalog(
            page = 1,
            facets = updatedFacets,
            searchQuery = searchQuery,
            isSearchInsteadSearch = true,
        )
    }

    /**
     * Any Left value, whatever its exception, leads to the error row; a Right value is handled as
     * a normal reply.
     */
    private fun handleResult(it: Either<Exception, CatalogResponse>) {
        when (it) {
            is Either.Right -> handleCatalogResponse(it.value)
            is Either.Left -> showEmptyError()
        }
    }

    /**
     * Redraws the header from the stored fields without a network call; onResume uses it when rows
     * are already shown.
     */
    private fun updateAndFetch() {
        updateHeader2(
            queryLabel = queryLabel,
            searchQuery = searchQuery,
            banners = banners,
            isSpellChecked = isSpellChecked,
            isDeadendSearch = isDeadendSearch,
            hitCount = hitCount,
            pills = pills,
            selectedFacetCount = selectedFacetCount,
            sortOptions = sortOptions,
            selectedSortPosition = selectedSortPosition,
            facets = facets,
        )
    }

    /**
     * Loads one catalog page and returns at once; the reply arrives later on the main thread
     * through handleResult. Any A/B test missing from the config is sent as "control". Because it
     * uses viewLifecycleOwner, it must be called while the view exists, and the request is
     * cancelled when the view is destroyed.
     */
    private fun fetchCatalog(
        page: Int = 1,
        facets: List<Facet>,
        sort: Sort.Option? = null,
        searchQuery: String,
        isSearchInsteadSearch: Boolean = false,
    ) {
        val abTests = App.get().config.abTests
        val productTest = abTests?.searchProductAdsTest ?: "control"
        val bannerTest = abTests?.searchBannerAdsTest ?: "control"
        val deadendTest = abTests?.searchDeadendTest ?: "control"
        val shippingTest = abTests?.enableShippingTest ?: "control"
        val cateRankTest = abTests?.categoryRanksTest ?: "control"
        val videoAdTest = abTests?.enableVideoAdsTest ?: "control"

        val params = CatalogResponse()
            .apply {
                // Sticky store facets are imported first with the true flag, then the caller's
                // facets.
                importFacets(App.get().stickyFacets, true)
                importFacets(facets)
                // No sort is sent when none is given, so the server chooses the order.
                if (sort != null) {
                    sorts = listOf(Sort(sort))
                }
                this.searchQuery = searchQuery
                this@CatalogGridFragment.address?.let {
                    this.latitude = it.latitude
                    this.longitude = it.longitude
                }
            }
        // A page-1 load clears the state, collapses the header, shows a lone spinner and clears
        // impressions before the request starts.
        if (page == 1) {
            resetState()
            hideSortHeader()
            catalogAdapter.updateItems(
                currentDisplayName(),
                listOf(CatalogDisplayItem.LoadingProgressUi),
            )
            ImpressionTracker.clearImpressions()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val either = productRepository.getFacetedCatalog(
                params,
                skipFacets = false,
                skipPreprocessing = isSearchInsteadSearch,
                page = page,
                perPage = pageSize,
                uuid = App.get().uuid,
                searchProductAdsTest = productTest,
                searchBannerAdsTest = bannerTest,
                searchDeadendTest = deadendTest,
                enableShippingTest = shippingTest,
                categoryRankTest = cateRankTest,
                enableVideoAdTest = videoAdTest,
            )
            handleResult(either)
        }
    }

    /**
     * For the top-level categories 2 to 5, makes sure a "cid" facet reflects the category. If a
     * "cid" facet exists with nothing selected, a selected option with the category label and
     * hitCount is inserted first. If none exists, a new one is added; for example, categoryId 3
     * adds Facet("cid", "3", "Wine", true, false). The list is a shallow copy, so the inserted
     * option also appears in the caller's Facet. Any other categoryId returns the input unchanged.
     */
    private fun applyFacetPrefix(facets: List<Facet>): List<Facet> {
        when (categoryId) {
            in 2..5 -> {
                val label = when (categoryId) {
                    2 -> "Beer"
                    3 -> "Wine"
                    4 -> "Liquor"
                    else -> "Extras"
                }
                val newFacets = ArrayList(facets).apply {
                    find { it.key == "cid" }
                        ?.apply {
                            if (selectedFacetOptions.isEmpty()) {
                                options?.add(
                                    0,
                                    Facet.Option(label, categoryId.toString(), true, count = hitCount)
                                )
                            }
                        }
                        ?: run {
                            add(Facet("cid", categoryId.toString(), label, true, false))
                        }
                }
                return newFacets
            }

            else -> {
                return facets
            }
        }
    }

    private fun onFacetApplied(list: List<Facet>, sort: Sort.Option) {
        // The category prefix is applied before tracking, so the APPLIED event sees the same
        // facets that are requested.
        val newList = applyFacetPrefix(list)
        Analytics.trackFacetChange(newList, Analytics.FacetChangeType.APPLIED, newList)
        hideFacetsHeader()
        fetchCatalog(
            page = 1,
            facets = newList,
            sort = sort,
            searchQuery = searchQuery,
        )
    }

    private fun onFacetReset() {
        // Reset keeps only the category prefix and sends no sort, so the server's default order
        // applies.
        val newList = applyFacetPrefix(emptyList())
        Analytics.trackFacetChange(newList, Analytics.FacetChangeType.RESET, newList)
        hideFacetsHeader()
        fetchCatalog(
            page = 1,
            facets = newList,
            searchQuery = searchQuery,
        )
    }

    private fun showFacetsHeader() {
        // Shows the facet panel that openFacets opens and that applying or resetting closes.
        binding.facetsLayout.setVisibility(View.VISIBLE)
    }

    fun hideFacetsHeader() {
        binding.facetsLayout.setVisibility(View.GONE)
    }

    fun isFacetsHeaderShown(): Boolean {
        // True only when the facet panel is VISIBLE; GONE counts as hidden.
        return binding.facetsLayout.visibility == View.VISIBLE
    }

    private fun showSortHeader() {
        // Expands the app bar so the sort header shows.
        binding.appBarLayout.setExpanded(true)
    }

    /**
     * Prefers the reply's own pills. It takes the first five entries and then drops nulls, so
     * there may be fewer than five. Otherwise it uses related categories in the same way and also
     * drops top-level categories; five categories including category 3 give at most four pills.
     * The result is empty when the reply has neither.
     */
    private fun buildPills(response: CatalogResponse): List<Pill> {
        val pills = ArrayList<Pill>()
        when {
            !response.pills.isNullOrEmpty() -> {
                response.pills.orEmpty().take(5)
                    .filterNotNull()
                    .forEach { p: Pill ->
                        pills += p
                    }
            }

            !response.relatedCategories.isNullOrEmpty() -> {
                response.relatedCategories.orEmpty().take(5)
                    .filterNotNull()
                    // Top-level categories are not offered as pills
                    .filter { category: Category -> category.categoryId !in 2..5 }
                    .forEach { category: Category ->
                        pills += Pill(category.name, clickUrl = category.clickUrl, source = null)
                    }
            }
        }
        return pills
    }

    /**
     * Marks only the chosen option as selected and tracks it. No fetch happens here; the choice
     * takes effect when the apply button reads the selected option.
     */
    private fun changeSort(position: Int) {
        if (sortAdapter.options.isNotEmpty()) {
            AnalyticsLogger.logEvent("sort", sortAdapter.options[position].label)
        }
        for (index in 0 until sortAdapter.options.size) {
            val option = sortAdapter.options[index]
            if (index == position) {
                option.selected = true
                Analytics.trackSortChange(facetAdapter.getFacets(), option.label ?: "")
            } else {
                option.selected = false
            }
        }
    }

    /**
     * Name used for tracking and for the adapter. A category wins, then a non-empty label, then
     * "Catalog"; categoryId 4 gives "Category:4".
     */
    fun currentDisplayName(): String {
        return when {
            categoryId != -1 -> "Category:$categoryId"
            queryLabel.isNotEmpty() -> queryLabel
            else -> "Catalog"
        }
    }

    private fun updateHeader(response: CatalogResponse) {
        val abTests = App.get().config.abTests
        // Uses the fragment's searchQuery, which handleCatalogResponse has already taken from this
        // reply.
        val isDeadendSearch = abTests?.searchDeadendTest == "variation" &&
            response.isDeadendSearch && !searchQuery.isBlank()
        updateHeader2(
            queryLabel = response.roadsign ?: "Browse",
            searchQuery = response.searchQuery ?: "",
            banners = response.banners,
            isSpellChecked = response.isSpellChecked(),
            isDeadendSearch = isDeadendSearch,
            hitCount = response.hits ?: 0,
            pills = buildPills(response),
            selectedFacetCount = response.selectedFacets.size,
            sortOptions = response.sortOptions,
            selectedSortPosition = response.selectedSortOptionPosition,
            facets = response.facets ?: emptyList(),
        )
    }

    /**
     * Redraws every header part from the values passed in and is shared by the reply path and the
     * stored-state path. Each call rebuilds the sort adapter, its listener and the facet adapter,
     * and rebinds the click handlers.
     */
    private fun updateHeader2(
        queryLabel: String,
        searchQuery: String,
        banners: List<Banner>?,
        isSpellChecked: Boolean,
        isDeadendSearch: Boolean,
        hitCount: Int,
        pills: List<Pill>,
        selectedFacetCount: Int,
        sortOptions: List<Sort.Option>,
        selectedSortPosition: Int,
        facets: List<Facet>,
    ) {
        with(binding) {
            HeaderToggle.setup(requireContext(), currentDisplayName(), this@CatalogGridFragment, headerToggleView())

            // Header banner
            val banner = banners?.firstOrNull {
                // The first banner in the HEADER_CONTENT or TOP slot is used.
                it.bannerSlot == Banner.Slot.HEADER_CONTENT.key || it.bannerSlot == Banner.Slot.TOP.key
            }
            if (banner != null) {
                val imageUrl = banner.imageUrl.getImageUrl(Size.HEADER, Source.SCRIVITO)
                Picasso.get().load(imageUrl).into(headerBannerImage)
                if (!banner.mainCopy.isNullOrEmpty()) {
                    headerBannerCopy.visibility = View.VISIBLE
                    headerBannerCopy.text = banner.mainCopy
                } else {
                    headerBannerCopy.visibility = View.GONE
                }
                // Browse banners are placed under the label and search banners under "Search".
                val placement = if (searchQuery.isEmpty()) {
                    banner.getPlacement(queryLabel)
                } else {
                    banner.getPlacement("Search")
                }
                // Tracked on every redraw that shows a banner, including redraws from onResume.
                Analytics.trackBannerImpression(
                    currentDisplayName(),
                    placement,
                    banner.impressionEventUrl,
                    banner.trackingTitle ?: "",
                    banner.bannerGroup ?: "",
                    banner.variantName ?: "",
                    banner.clickUrl ?: "",
                    banner.category
                )
                headerBannerImage.setOnClickListener {
                    Analytics.trackBannerClicked(
                        currentDisplayName(),
                        placement,
                        banner.clickEventUrl,
                        banner.trackingTitle ?: "",
                        banner.bannerGroup ?: "",
                        banner.variantName ?: "",
                        banner.clickUrl ?: "",
                        banner.category
                    )
                    openLink(banner.clickUrl)
                }
                if (banner.isSponsored) {
                    headerBannerSponsored.visibility = View.VISIBLE
                } else {
                    headerBannerSponsored.visibility = View.GONE
                }
                headerBannerImage.visibility = View.VISIBLE
            } else {
                headerBannerImage.visibility = View.GONE
                headerBannerSponsored.visibility = View.GONE
            }

            // A dead-end search replaces the title with the dead-end copy and hides the pills.
            if (isDeadendSearch) {
                deadendImage.visibility = View.VISIBLE
                deadendTitle.visibility = View.VISIBLE
                deadendTitle.text = getString(R.string.search_deadend_title, searchQuery)
                roadsignTitle.text = getString(R.string.search_deadend_roadsign)
                pillsRecycler.visibility = View.GONE
            } else {
                // A non-spell-checked query gives "results for" the query. A spell-checked query
                // falls through to the label, and an empty label uses the browse title.
                roadsignTitle.text = when {
                    searchQuery.isNotEmpty() && !isSpellChecked ->
                        getString(R.string.results_for_title_from_text_search, searchQuery)
                    queryLabel.isEmpty() -> getString(R.string.browse_title)
                    else -> queryLabel
                }
                if (pills.isNotEmpty()) {
                    pillsRecycler.visibility = View.VISIBLE
                    pillsRecycler.adapter = paginationHelper
                    paginationHelper.updatePills(null, pills)
                } else {
                    pillsRecycler.visibility = View.GONE
                }
            }

            // The plural form is chosen by hitCount and the number is formatted with grouping in
            // the default locale, so 1234 shows as "1,234" where the comma is the separator.
            resultsCount.text = resources.getQuantityString(
                R.plurals.browse_results_plurals,
                hitCount,
                String.format("%,d", hitCount)
            )
            facetCount.text = String.format("%,d", selectedFacetCount)
            facetFab.setOnClickListener { openFacets() }
            facetFab.setOnLongClickListener {
                showTip()
                true
            }
            val callout = Callout.BROWSE
            // The tip appears automatically once; the stored flag stops later redraws from showing
            // it again, while a long press still shows it.
            if (!StorageTools.getShownCallout(callout)) {
                showTip()
                StorageTools.putShownCallout(callout, true)
            }

            // Shown only for a spell-checked search. Flag 0 is the legacy HTML mode, which needs
            // API 24 or later.
            if (isSpellChecked && searchQuery.isNotEmpty()) {
                searchInsteadText.visibility = View.VISIBLE
                searchInsteadText.text = Html.fromHtml(
                    mActivity?.resources?.getString(R.string.search_instead_text, searchQuery),
                    0
                )
            } else {
                searchInsteadText.visibility = View.GONE
            }

            // Without a TAKEOVER_BOTTOM banner the takeover view is hidden.
            val takeoverBanner = banners?.firstOrNull { it.bannerSlot == Banner.Slot.TAKEOVER_BOTTOM.key }
            if (takeoverBanner != null) {
                showTakeoverBanner(takeoverBanner, takeoverBottomBanner)
            } else {
                takeoverBottomBanner.root.visibility = View.GONE
            }

            // Listeners are detached while the selection is restored so it is not treated as a user choice
            sortSpinner.visibility = View.VISIBLE
            // A fresh listener starts untouched, so the restored selection below does not call
            // changeSort.
            sortInteractionListener = SortInteractionListener()
            sortAdapter = SortSpinnerAdapter(requireContext(), R.layout.spinner_base, sortOptions)
            sortSpinner.adapter = sortAdapter
            sortSpinner.onItemSelectedListener = null
            sortSpinner.setOnTouchListener(null)
            sortSpinner.setSelection(selectedSortPosition)
            sortSpinner.onItemSelectedListener = sortInteractionListener
            sortSpinner.setOnTouchListener(sortInteractionListener)

            // The facet list gets a new adapter over the facets passed in, which drops any edits
            // made in the panel that were not applied.
            facetAdapter = FacetAdapter(requireContext(), facetList, facets)
            facetList.setAdapter(facetAdapter)
            applyFacetsButton.setOnClickListener {
                // The sort comes from the spinner's options, so a sort changed in the spinner is
                // sent together with the facets.
                onFacetApplied(facetAdapter.getFacets(), sortAdapter.options.selectedOption())
            }
            resetFacetsButton.setOnClickListener { onFacetReset() }
        }
    }

    private fun headerToggleView(): View {
        return binding.headerToggle.toggleContainer
    }

    /**
     * Shows the bottom takeover banner only when it has an image and TimestampTools allows it.
     * Closing it hides the container and records the view. The two callbacks given to the activity
     * pause all players and then resume the video ad near the first visible row.
     */
    private fun showTakeoverBanner(banner: Banner, bannerBinding: TakeoverBottomBannerBinding) {
        if (!banner.imageUrl.isNullOrEmpty() &&
            TimestampTools.canShowTakeoverBottomBanner(banner.imageUrl)
        ) {
            val imageUrl = banner.imageUrl.getImageUrl(Size.HEADER, Source.SCRIVITO)
            Picasso.get().load(imageUrl).into(bannerBinding.bannerImage)
            val placement = banner.getPlacement(queryLabel)
            Analytics.trackBannerImpression(
                currentDisplayName(),
                placement,
                banner.impressionEventUrl,
                banner.trackingTitle ?: "",
                banner.bannerGroup ?: "",
                banner.variantName ?: "",
                banner.clickUrl ?: "",
                banner.category
            )
            bannerBinding.root.setOnClickListener {
                Analytics.trackBannerClicked(
                    currentDisplayName(),
                    placement,
                    banner.clickEventUrl,
                    banner.trackingTitle ?: "",
                    banner.bannerGroup ?: "",
                    banner.variantName ?: "",
                    banner.clickUrl ?: "",
                    banner.category
                )
                openLink(banner.clickUrl)
            }
            bannerBinding.closeButton.setOnClickListener {
                Analytics.trackBannerClosed(
                    currentDisplayName(),
                    placement,
                    banner.trackingTitle ?: "",
                    banner.bannerGroup ?: "",
                    banner.variantName ?: "",
                    banner.clickUrl ?: "",
                    banner.category
                )
                bannerBinding.bannerContainer.visibility = View.GONE
                TimestampTools.viewedTakeoverBottomBanner(banner.imageUrl)
            }
            bannerBinding.root.visibility = View.VISIBLE
            mActivity?.setupTakeoverBanner(
                currentDisplayName(),
                banner,
                { catalogAdapter.setPlaybackEnabled(false) },
                {
                    val videoAd = findVisibleVideoAd(catalogAdapter.currentList)
                    catalogAdapter.findVideoAdView(videoAd?.video)?.setPlaybackEnabled(true)
                }
            )
        } else {
            bannerBinding.root.visibility = View.GONE
        }
    }

    /**
     * True when row 0 is fully visible; the cast holds because GridLayoutManager extends
     * LinearLayoutManager.
     */
    override fun isScrolledToTop(): Boolean {
        val layoutManager = binding.catalogGridRecycler.layoutManager
        return (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
    }

    /**
     * Expands the sort header and jumps the grid to the first row.
     */
    override fun scrollToTop(isReselected: Boolean) {
        with(binding) {
            showSortHeader()
            if (isReselected) {
                val layoutManager = catalogGridRecycler.layoutManager as GridLayoutManager?
                if ((layoutManager?.findFirstVisibleItemPosition() ?: 0) <= pageSize) {
                    catalogGridRecycler.scrollToPosition(0)
                } else {
                    catalogGridRecycler.scrollToPosition(0)
                }
            } else {
                catalogGridRecycler.scrollToPosition(0)
            }
        }
    }

    /**
     * Runs before the view exists, so the query, the content type and the starting facets are
     * ready for the first fetch in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchQuery = arguments?.getString(extraSearchQuery) ?: ""
        content = if (searchQuery.isNotEmpty()) UITools.Content.SEARCH else UITools.Content.BROWSE
        // Decodes the JSON list of Facet. A missing argument leaves facets empty.
        val startingFacets = arguments?.getString(extraStartingFacets)?.let {
            GsonInstrumentation.fromJson<List<Facet>>(Gson(), it, object : TypeToken<List<Facet>>() {}.type)
        }
        facets = startingFacets ?: emptyList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentCatalogGridBinding.inflate(inflater, container, false)
        // Restores the first fully visible row saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("RECYCLER_VIEW")
        }
        val recycler = binding.catalogGridRecycler
        // The adapter is built only once per fragment instance. Its callback runs when the end of
        // the grid is reached: with a next page it loads that page with the prefixed facets, and
        // without one it removes the trailing spinner.
        if (!::catalogAdapter.isInitialized) {
            // Called when the end of the grid is reached
            val adapter = CatalogAdapter {
                if (nextPage != null) {
                    val list = applyFacetPrefix(facets)
                    fetchCatalog(
                        page = nextPage ?: 1,
                        facets = list,
                        searchQuery = searchQuery,
                    )
                } else {
                    val list = catalogAdapter.currentList.toMutableList()
                    list.removeIf { it is CatalogDisplayItem.LoadingProgressUi }
                    catalogAdapter.updateItems(queryLabel, list)
                }
            }
            adapter.setup(requireContext())
            catalogAdapter = adapter
        }
        recycler.adapter = catalogAdapter
        catalogAdapter.attachToRecyclerView(recycler)
        // Players are created for each view and released in onStop.
        catalogAdapter.initPlayers()
        (requireActivity() as MainActivity).onCatalogViewCreated()
        return binding.root
    }

    /**
     * Drops the binding so the view can be collected; binding throws after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Clears impressions so rows shown again are tracked again. Changed stores or an empty grid
     * lead to a page-1 load. Otherwise the header is redrawn from the stored state, with the sort
     * header expanded only when the grid is at the top.
     */
    override fun onResume() {
        super.onResume()
        ImpressionTracker.clearImpressions()
        if (CatalogTools.haveSelectedStoresChanged(stickyFacets)) {
            stickyFacets = App.get().getFacetOptions("sid", true)
            fetchCatalog(page = 1, facets = applyFacetPrefix(facets), searchQuery = searchQuery)
        } else if (catalogAdapter.currentList.isEmpty()) {
            fetchCatalog(page = 1, facets = applyFacetPrefix(facets), searchQuery = searchQuery)
        } else if (isScrolledToTop()) {
            updateAndFetch()
            showSortHeader()
        } else {
            updateAndFetch()
            hideSortHeader()
        }
        // More than one row is needed, so a lone spinner or error row does not try to resume a
        // video.
        if (catalogAdapter.currentList.size > 1) {
            val videoAd = findVisibleVideoAd(catalogAdapter.currentList)
            catalogAdapter.resumeVideo(videoAd?.video)
        }
    }

    /**
     * Saves the first fully visible row. The NullPointerException raised by the binding getter
     * once the view is gone is logged and ignored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            val layoutManager = binding.catalogGridRecycler.layoutManager
            outState.putInt("RECYCLER_VIEW", (layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition())
        } catch (e: NullPointerException) {
            Timber.d(className, e.toString())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Releases players before the fragment stops; onCreateView sets them up again.
     */
    override fun onStop() {
        catalogAdapter.releasePlayers()
        super.onStop()
    }

    // Checks the first visible item and up to three items before it
    fun <L> findVisibleVideoAd(currentList: List<L>): CatalogDisplayItem.VideoAdViewUI? {
        // A non-grid manager or no visible row gives null.
        val manager = binding.catalogGridRecycler.layoutManager as? GridLayoutManager ?: return null
        val position = manager.findFirstVisibleItemPosition()
        if (position <= -1) {
            return null
        }
        // The first visible row is checked before those above it.
        val item = currentList[position]
        if (item is CatalogDisplayItem.VideoAdViewUI) {
            return item
        }
        // Walks backwards from the first visible row; previous() first returns the row at position
        // − 1. Example: first visible row 10 checks 10, then 9, 8 and 7.
        val iterator = currentList.listIterator(position)
        var checked = 0
        while (iterator.hasPrevious() && checked < 3) {
            checked++
            val previous = iterator.previous()
            if (previous is CatalogDisplayItem.VideoAdViewUI) {
                return previous
            }
        }
        return null
    }

    /**
     * Records the new toggle state and reloads page 1 with the current facets and query.
     */
    override fun onToggleChanged(isChecked: Boolean) {
        HeaderToggle.setChecked(isChecked)
        fetchCatalog(page = 1, facets = applyFacetPrefix(facets), searchQuery = searchQuery)
    }

    /**
     * Returns the first option marked selected; first throws NoSuchElementException when none is
     * marked.
     */
    fun List<Sort.Option>.selectedOption(): Sort.Option = first { it.selected }

    private enum class Section {
        FACETS,
        ITEMS
    }

    /**
     * Renders the sort options, inflating a new row on each call without reusing convertView.
     * options copies the list but not the items, so selected flags set by changeSort also show in
     * the fragment's sortOptions.
     */
    private inner class SortSpinnerAdapter(
        context: Context,
        resource: Int,
        sortOptions: List<Sort.Option>,
    ) : ArrayAdapter<Sort.Option>(context, resource, sortOptions) {
        /**
         * The list read by changeSort and by the apply button.
         */
        val options: List<Sort.Option> = ArrayList(sortOptions)

        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            // Dropdown rows show only the option label.
            val dropDown = LayoutInflater.from(parent.context)
                .inflate(R.layout.spinner_dropdown, parent, false)
            dropDown.findViewById<TextView>(R.id.spinner_text).text = options[position].label
            return dropDown
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            // The closed spinner shows a fixed sort title above the chosen label.
            val dropDown = LayoutInflater.from(parent.context)
                .inflate(R.layout.spinner_facet_sort, parent, false)
            val title = dropDown.findViewById<TextView>(R.id.spinner_title)
            val text = dropDown.findViewById<TextView>(R.id.spinner_text)
            title.text = this@CatalogGridFragment.getString(R.string.spinner_title_sort)
            text.text = options[position].label
            return dropDown
        }
    }

    /**
     * Passes on only selections that follow a touch. setSelection from code also fires
     * onItemSelected, and the touched flag keeps those from being treated as a user choice.
     */
    inner class SortInteractionListener :
        AdapterView.OnItemSelectedListener,
        View.OnTouchListener {
        // Only selections that follow a touch come from the user
        private var touched = false

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            i: Int,
            l: Long,
        ) {
            // The flag is cleared after one selection, so the next programmatic selection is
            // ignored again.
            if (touched) {
                changeSort(i)
                touched = false
            }
        }

        /**
         * No action is needed when the selection is cleared.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onTouch(
            v: View?,
            event: MotionEvent?,
        ): Boolean {
            // Returns false so the spinner still handles the touch and opens.
            v?.performClick()
            touched = true
            return false
        }
    }
}
