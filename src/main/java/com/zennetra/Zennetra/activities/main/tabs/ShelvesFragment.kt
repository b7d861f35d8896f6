/*
 * Shows a category's product shelves as one paged, scrolling list, mixed with banners, video ads
 * and a trailing loading row, under a header with a title, store picker, takeover banner and
 * category chips. Data flows from loadShelves to the API, back through responseCallback into
 * onShelvesResponse, which splices each page into the shared items list and notifies the adapter,
 * then onShelvesApplied refreshes the header. ShelvesAdapter picks a view type by the runtime
 * class of each entry in items, and its scroll listener asks for the next page near the bottom.
 * The loading, reachedEnd and mLastShelfId fields gate that paging, so at most one page request is
 * started from scrolling at a time.
 */
package com.zennetra.Zennetra.activities.main.tabs

import adapters.CatalogItemsAdapter
import analytics.Analytics
import analytics.ImpressionTracker
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import bindings.CategoryBannerBinding
import bindings.LoadingBinding
import bindings.ShelfBinding
import bindings.ShelvesFragmentBinding
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Category
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.Pill
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Size
import com.zennetra.Zennetra.util.Source
import com.zennetra.Zennetra.util.TimestampTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.getImageUrl
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.chip.Chip
import header.StoreHeader
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber
import videoads.VideoAdAdapter
import viewholders.ViewHolderBase

class ShelvesFragment: ReviewedListFragment(), StoreHeader.Listener {
    companion object {
        private val TAG = ShelvesFragment::class.java.name
    }

    /**
     * Backing field for the view binding; it is set in onCreateView and cleared in onDestroyView
     * so the fragment does not hold the view hierarchy after the view is destroyed.
     */
    private var _binding: ShelvesFragmentBinding? = null
    /**
     * Throws if read while no view exists, so it must only be used between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Rebuilt each time the view is created, because it attaches itself to the new RecyclerView in
     * its init block.
     */
    private var adapter: ShelvesAdapter? = null
    @Inject
    lateinit var userRepository: UserRepository

    /**
     * Used as the screen name for all analytics in this fragment, for example "ShelvesPage:42" for
     * category 42; it reads -1 until onCreate has read the arguments.
     */
    override val screenId get() = "ShelvesPage:$mCategoryId"

    /**
     * Guards the first load so a recreated view reuses the items already held by the fragment
     * instead of requesting them again.
     */
    private var loaded = false
    /**
     * Stays -1 when the arguments carry no category, and then loadShelves sends no request at all.
     */
    private var mCategoryId = -1
    /**
     * Page title from the latest response, passed to banners and video ads as the screen name for
     * placement and tracking.
     */
    private var mPageTitle = ""
    /**
     * Id of the last shelf received so far, used as the paging cursor for the next request; -1
     * means no page has given one yet.
     */
    private var mLastShelfId = -1
    // Title shown in the header once a page has been applied
    private var mTitle = ""

    /**
     * Banners kept from the last header update so onResume can apply them again and the first page
     * can put them back into the list.
     */
    private var topBanner: Banner? = null
    private var secondaryBanner: Banner? = null
    private var takeoverBanner: Banner? = null
    /**
     * Fallback source for the header chips when the response has no pills; only replaced by a
     * non-empty list.
     */
    private var relatedCategories: List<Category>? = null
    /**
     * Keeps the first non-null pill list it is given; later responses do not replace it.
     */
    private var pills: List<Pill>? = null
    // Whether the pill chips have already been added to the header
    private var pillsShown = false
    /**
     * Mixed list backing the adapter: Shelf, Banner and Video entries plus a single Boolean true
     * that marks the loading row at the end while more pages remain.
     */
    private var items = ArrayList<Any>()
    /**
     * Extra key-value data from the latest response that is attached to every product click and
     * impression event.
     */
    private var optimizerMetadata: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Location snapshot compared in onResume to decide whether the shelves must be reloaded; with
     * no address, 0,0 is used both here and in that check.
     */
    private var coords: LatLng = App.getInstance().address?.coords ?: LatLng(0.0, 0.0)
    /**
     * Store selection snapshot, checked in onResume through CatalogTools to detect a change made
     * on another screen.
     */
    private var selectedStores: List<Facet.Option>? = App.getInstance().getSelectedStores("sid", true)

    // Number of rows below the last visible one at which the next page is requested
    private val preloadThreshold = 3

    /**
     * True while a request is in flight, so the scroll listener does not start a second page
     * request.
     */
    private var loading = false
    /**
     * Set when a page returns fewer shelves than the configured page size; it stops further page
     * requests from scrolling.
     */
    private var reachedEnd = false

    /**
     * Both outcomes go through onShelvesResponse, which tells a first-page failure from a
     * later-page failure by whether shelves are already listed.
     */
    private val responseCallback = ZennetraAPI.RequestCallback<ShelvesResponse>({ shelvesResponse ->
        onShelvesResponse(shelvesResponse)
    }, {
        // A failed request is handled as a null response, which shows the empty state when no
        // shelves are loaded.
        onShelvesResponse(null)
    })

    /**
     * Shared by the adapter constructor and both video view holders, so a video call-to-action
     * always logs the click before following its link.
     */
    private val onVideoCtaClicked: (String, String, ShelvesResponse.Video, String?) -> Unit =
        { screenName, adPlacement, topVid, link ->
            Analytics.trackVideoCtaClick(screenName, adPlacement, topVid)
            onLinkClicked(link)
        }

    /**
     * Jumps instead of animating when the list is far down, so a smooth scroll does not run
     * through many rows; for example, with the last visible row at 40 it animates, at 150 it
     * jumps.
     */
    override fun scrollToTop(animate: Boolean) {
        binding.also {
            if (animate) {
                // A missing layout manager counts as position 0, which leads to the animated
                // branch.
                if (((it.recycler.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition() ?: 0) < 100) {
                    it.recycler.smoothScrollToPosition(0)
                    it.appBar.setExpanded(true, true)
                } else {
                    it.recycler.scrollToPosition(0)
                    it.appBar.setExpanded(true, false)
                }
            } else {
                it.recycler.scrollToPosition(0)
                it.appBar.setExpanded(true, false)
            }
        }
    }

    // Shelves fragment can have two types of video ad: top and secondary
    // Return the video at the last visible position, or the one right before it
    fun <L> findVisibleVideo(currentList: List<L>): ShelvesResponse.Video? {
        // Returns null when there is no LinearLayoutManager or no visible item, since
        // findLastVisibleItemPosition gives -1 then.
        return (binding.recycler.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition()?.let {
            if (it > -1) {
                // The entry at the last visible position is checked first; it is read from the
                // list passed in, which is expected to be the adapter's list so positions match.
                var videoAd: Any? = currentList[it]
                if (videoAd !is ShelvesResponse.Video) {
                    videoAd = null
                    // A list iterator started at the last visible index returns the entry just
                    // before it on previous(), and steps < 1 limits the search to that one entry;
                    // for last visible index 5 it checks 5, then only 4.
                    val iterator = currentList.listIterator(it)
                    var steps = 0
                    while (iterator.hasPrevious() && steps < 1) {
                        steps++
                        val previous = iterator.previous()
                        if (previous is ShelvesResponse.Video) {
                            videoAd = previous
                            break
                        }
                    }
                }

                // Safe-typed as a nullable Video because both branches leave either a Video or
                // null in videoAd.
                videoAd as ShelvesResponse.Video?
            } else null
        }
    }

    /**
     * The list is at the top when it cannot scroll any further upward; used to decide whether the
     * app bar should be expanded.
     */
    fun isAtTop(): Boolean {
        return !binding.recycler.canScrollVertically(-1)
    }

    /**
     * The ordinal of each constant is the integer view type handed to RecyclerView, so
     * getItemViewType and onCreateViewHolder must map the same constants.
     */
    enum class ViewType {
        SHELF,
        BANNER,
        LOADING,
        TOP_VIDEO_AD,
        SECONDARY_VIDEO_AD
    }

    /**
     * Resets impression tracking so items seen on an earlier screen can be counted again here, and
     * reads the category id before any load can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImpressionTracker.reset()
        toolbarMode = MainActivity.ToolbarMode.ADDRESS

        mCategoryId = arguments?.getInt(NavTools.EXTRA_CATEGORY_ID) ?: -1
    }

    /**
     * Each new view gets a fresh adapter bound to the fragment's existing items, and the first
     * page is requested only the first time a view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = ShelvesFragmentBinding.inflate(inflater, container, false)

        (requireActivity() as MainActivity).apply {
            onContentCreated()
        }

        initRecyclerView()

        if (!loaded) {
            loaded = true
            loadShelves(true)
        }

        return binding.root
    }

    /**
     * Dropping the binding here means callbacks that arrive after this point must not read
     * binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Reloads when the location or store selection changed while the fragment was away, unless
     * skipRefresh asks to skip that check once, then re-applies the header and the visible video
     * state.
     */
    override fun onResume() {
        if (!skipRefresh) {
            ImpressionTracker.reset()

            // Falls back to 0,0 exactly as the coords field does, so a missing address on both
            // sides does not look like a change.
            val userLocation = App.getInstance().address?.coords ?: LatLng(0.0, 0.0)
            val locationChanged = coords.latitude != userLocation.latitude ||
                coords.longitude != userLocation.longitude
            val storeChanged = CatalogTools.haveSelectedStoresChanged(selectedStores)

            if (locationChanged || storeChanged) {
                // Updated before reloading so the next resume compares against the values this
                // load used.
                coords = LatLng(userLocation.latitude, userLocation.longitude)
                selectedStores = App.getInstance().getSelectedStores("sid", true)
                loadShelves(true)
            }

            // Forces updateHeaderContent below to rebuild the chip row.
            pillsShown = false
        }

        // Re-applies the stored banners with showTakeover true, which also attaches the store
        // header; pills are not passed, so pill container visibility is left as it is.
        listOf(topBanner, secondaryBanner, takeoverBanner).filterNotNull().apply {
            updateHeaderContent(true, this)
        }

        // Lets the adapter know which video, if any, is on screen after returning to this
        // fragment.
        if (items.isNotEmpty()) {
            adapter?.onVisibleVideoChanged(findVisibleVideo(items))
        }

        // Posted so the app bar is set after the RecyclerView has laid out and isAtTop can read
        // the real scroll position.
        binding.also {
            it.recycler.post {
                updateAppBar(it)
            }
        }
        super.onResume()
        // Cleared after the base class has resumed, so the skip applies to exactly one resume.
        skipRefresh = false
    }

    /**
     * Pauses both video players, when the adapter has created them, so playback does not continue
     * off screen.
     */
    override fun onStop() {
        adapter?.also {
            it.topVideoAd?.pause()
            it.secondaryVideoAd?.pause()
        }

        super.onStop()
    }

    /**
     * A new store selection refreshes the store header, rebuilds the chip row and reloads the list
     * from the first page.
     */
    override fun onStoreSelectionChanged(isManualSelection: Boolean) {
        StoreHeader.refresh(isManualSelection)
        pillsShown = false
        loadShelves(true)
    }

    /**
     * Builds the adapter with the list positions of the top and secondary video slots taken from
     * the shelf page slot definition.
     */
    private fun initRecyclerView() {
        binding.appBar.elevation = mainActivity?.resources?.getDimension(R.dimen.elevation_flat) ?: 0f

        val videoAdSlotTypes = ShelvesResponse.Video.Slot.shelfPage()

        // Requires mainActivity to be present at this point, as the adapter is built with it.
        adapter = ShelvesAdapter(
                activity = mainActivity!!,
                recycler = binding.recycler,
                videoSlotPlacement = Pair(videoAdSlotTypes.first.indexPlacement, videoAdSlotTypes.second.indexPlacement),
                onCtaBtnClicked = onVideoCtaClicked)
    }

    /**
     * Collapses a hidden banner to zero size and no margins so it leaves no gap, and gives a
     * visible category banner full width with an 8dp bottom margin.
     */
    fun adjustBannerLayout(contentView: View) {
        val lp: ViewGroup.LayoutParams = contentView.layoutParams ?: ViewGroup.MarginLayoutParams(0, 0)

        if (contentView.visibility == View.GONE) {
            lp.height = 0
            lp.width = 0
            (lp as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
         } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Only the category banner layout gets the bottom spacing; any other visible view gets
            // zero margins.
            if (contentView.id == R.id.category_banner_layout) {
                (lp as ViewGroup.MarginLayoutParams).setMargins(
                    0,
                    0,
                    0,
                    UITools.convertDpToPixels(contentView.context, 8f).toInt()
                )
            }
            else {
                (lp as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
            }
        }
        contentView.layoutParams = lp
    }

    /**
     * Serves the fragment's items list directly, so every change to items must be followed by the
     * matching notify call for positions to stay in step.
     */
    inner class ShelvesAdapter (
            val activity: MainActivity,
            private val recycler: RecyclerView?,
            videoSlotPlacement: Pair<Int, Int>,
            onCtaBtnClicked: (String, String, ShelvesResponse.Video, String?) -> Unit
    ) :
        VideoAdAdapter(screenId, videoSlotPlacement, onCtaBtnClicked) {

        private val TAG = ShelvesAdapter::class.java.name
        val contentType = UITools.Content.SHELVES
        /**
         * Handles banner impressions and next-page loading for this list.
         */
        private val scrollListener = ShelvesScrollListener()

        /**
         * The adapter wires itself into the RecyclerView here, so creating it is enough to show
         * the list.
         */
        init {
            recycler?.also {
                it.addOnScrollListener(scrollListener)
                it.adapter = this
            }
        }

        /**
         * One horizontal row of catalog items with a title, an optional sponsored label and an
         * optional browse button.
         */
        inner class ShelfViewHolder(context: Context, parent: ViewGroup) :
                ViewHolderBase<ShelfBinding>(ShelfBinding.inflate(LayoutInflater.from(context), parent, false)),
                View.OnClickListener {
            private val shelfTitle = binding.shelvesScrollerTitle
            private val sponsoredLabel = binding.shelvesScrollerSponsored
            private val shelfRecycler = binding.shelvesScrollerRecycler
            private val shelfButton = binding.shelvesScrollerButton

            init {
                shelfButton.setOnClickListener(this)
                // Snaps the horizontal row so a card aligns to the start edge after a fling.
                GravitySnapHelper(Gravity.START, false).attachToRecyclerView(shelfRecycler)
            }

            /**
             * Reads the entry at position as a Shelf, so it is only bound for positions that
             * getItemViewType mapped to SHELF.
             */
            override fun bind(position: Int) {
                val shelf = items[position] as ShelvesResponse.Shelf

                shelfTitle.text = shelf.name

                val shelfName = shelf.name ?: "Shelf"
                // A new inner adapter is built on every bind, with callbacks for product click,
                // product impression and favorite toggle.
                CatalogItemsAdapter(
                    activity,
                    this@ShelvesFragment,
                    shelfRecycler,
                    shelfName,
                    contentType,
                    shelf.catalogItems as ArrayList<CatalogItem>,
                    { idx, item ->
                    (item as? CatalogItem)?.apply {
                        // Column index is the 1-based position of this shelf among the Shelf
                        // entries only, so banners and videos do not shift it; with items Shelf A,
                        // Banner, Shelf B, a tap on the third product of Shelf B reports rowIndex
                        // 3 and columnIndex 2.
                        val shelfLinkIndex =
                                this@ShelvesFragment.items
                                        .filterIsInstance<ShelvesResponse.Shelf>()
                                        .indexOf(shelf) + 1
                        val featuredLabel = badges?.firstOrNull()?.label ?: ""
                        val catalogItemId = catalogItemId
                        val variantId = displayVariant?.variantId ?: 0
                        val availabilityBitmask = availabilityBitmask
                        val isOnSale = isDeal
                        val isSponsored = isSponsored
                        val itemName = name ?: ""
                        val itemPrice = displayPrice
                        val imageUrl = imageUrl.getImageUrl(Size.CARD)

                        Analytics.trackProductClick(
                            screenId,
                            contentParentId = shelfName,
                            type = Analytics.ContentType.SHELF,
                            brandName = brandName,
                            categoryPath = Tools.getCategoryPathString(categoryPath),
                            badge = featuredLabel,
                            catalogItemId = catalogItemId,
                            variantId = variantId,
                            availabilityBitmask = availabilityBitmask,
                            isOnSale = isOnSale,
                            isSponsored = isSponsored,
                            productName = itemName,
                            productPrice = itemPrice,
                            imageURL = imageUrl,
                            eventUrl = clickEventUrl,
                            rowIndex = idx + 1,
                            columnIndex = shelfLinkIndex,
                            destinationURL = shelf.link?.href,
                            categoryId = shelf.shelfId,
                            optimizerMetadata = this@ShelvesFragment.optimizerMetadata)
                    }
                }, { idx, item ->
                    (item as? CatalogItem)?.apply {
                        // Same values as the click event above, but reported as an impression with
                        // the impression event URL.
                        val shelfLinkIndex =
                            this@ShelvesFragment.items
                                .filterIsInstance<ShelvesResponse.Shelf>()
                                .indexOf(shelf) + 1
                            val featuredLabel = badges?.firstOrNull()?.label ?: ""
                            val catalogItemId = catalogItemId
                            val variantId = displayVariant?.variantId ?: 0
                            val availabilityBitmask = availabilityBitmask
                            val isOnSale = isDeal
                            val isSponsored = isSponsored
                            val itemName = name ?: ""
                            val itemPrice = displayPrice
                            val imageUrl = imageUrl.getImageUrl(Size.CARD)

                            Analytics.trackProductImpression(
                                screenId,
                                contentParentId = shelfName,
                                type = Analytics.ContentType.SHELF,
                                brandName = brandName,
                                categoryPath = Tools.getCategoryPathString(categoryPath),
                                badge = featuredLabel,
                                catalogItemId = catalogItemId,
                                variantId = variantId,
                                availabilityBitmask = availabilityBitmask,
                                isOnSale = isOnSale,
                                isSponsored = isSponsored,
                                productName = itemName,
                                productPrice = itemPrice,
                                imageURL = imageUrl,
                                eventUrl = impressionEventUrl,
                                rowIndex = idx + 1,
                                columnIndex = shelfLinkIndex,
                                destinationURL = shelf.link?.href,
                                categoryId = shelf.shelfId,
                                optimizerMetadata = this@ShelvesFragment.optimizerMetadata)
                        }
                },

                { catalogItemId, isChecked ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        // With no signed-in user the toggle is neither tracked nor saved; the
                        // coroutine runs in the view lifecycle scope and is cancelled when the
                        // view is destroyed.
                        App.getInstance().currentUser?.also {
                            val userId = it.userId
                            Analytics.trackFavoriteToggle(screenId, catalogItemId, isChecked)
                            if (isChecked) {
                                userRepository.addFavorite(userId, catalogItemId)
                            } else {
                                userRepository.removeFavorite(userId, catalogItemId)
                            }
                        }
                    }
                })

                // Only an explicit true shows the sponsored label; false and null hide it.
                sponsoredLabel.visibility = if (shelf.isSponsored == true) View.VISIBLE else View.GONE

                // The browse button is shown only when the link has both a non-empty href and
                // non-empty text; otherwise it is hidden, including when there is no link.
                shelf.link?.let {
                    if (it.href.isNullOrEmpty().not() && it.text.isNullOrEmpty().not()) {
                        shelfButton.visibility = View.VISIBLE
                        val shelfLink = shelf.link as ShelvesResponse.Link
                        shelfButton.text = shelfLink.text
                    } else {
                        shelfButton.visibility = View.GONE
                    }
                } ?: run { shelfButton.visibility = View.GONE }
            }

            /**
             * Looks up the shelf by its current adapter position, so the click goes to the shelf
             * that is bound now.
             */
            override fun onClick(view: View) {
                val shelf = items[bindingAdapterPosition] as ShelvesResponse.Shelf
                if (mainActivity != null) {
                    Analytics.trackShelfLinkClick(screenId, "Browse", shelf.name ?: "")
                }
                // The href is prefixed with the shop scheme before it is handed to the fragment's
                // link handling.
                onLinkClicked("shop://${shelf.link?.href}")
            }
        }

        /**
         * Banner row whose image and text are each hidden when missing; with no image the whole
         * layout collapses through adjustBannerLayout.
         */
        inner class CategoryBannerViewHolder(
                context: Context,
                parent: ViewGroup) :
            ViewHolderBase<CategoryBannerBinding>(
                CategoryBannerBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false)),
            View.OnClickListener {
            private val categoryBannerLayout = binding.categoryBannerLayout
            private val categoryBannerImage = binding.categoryBannerImage
            private val mainCopy = binding.mainCopy

            init {
                categoryBannerLayout.setOnClickListener(this)
            }

            override fun bind(position: Int) {
                val banner = items[position] as Banner
                if (banner.imageUrl.isNullOrEmpty().not()) {
                    categoryBannerLayout.visibility = View.VISIBLE
                    UITools.load(banner.imageUrl, categoryBannerImage, Size.HEADER, Source.SCRIVITO)
                } else {
                    categoryBannerLayout.visibility = View.GONE
                }

                if (banner.mainCopy.isNullOrEmpty().not()) {
                    mainCopy.visibility = View.VISIBLE
                    mainCopy.text = banner.mainCopy
                } else {
                    mainCopy.visibility = View.GONE
                }
                // Called after visibility is set, because adjustBannerLayout decides size and
                // margins from the current visibility.
                adjustBannerLayout(categoryBannerLayout)
            }

            /**
             * Logs the banner click with a placement built from the page title, then follows the
             * banner's click URL.
             */
            override fun onClick(view: View) {
                (items[bindingAdapterPosition] as Banner).also {
                    Analytics.trackBannerClick(
                            screenId,
                            it.getPlacement(mPageTitle),
                            it.clickEventUrl,
                            it.trackingTitle.orEmpty(),
                            it.bannerGroup.orEmpty(),
                            it.variantName.orEmpty(),
                            it.clickUrl.orEmpty(),
                            it.category)

                    onLinkClicked(it.clickUrl)
                }
            }
        }

        /**
         * Row shown for the Boolean loading flag and for any entry type the adapter does not
         * recognize; it has no data to bind.
         */
        inner class LoadingViewHolder(
                context: Context,
                parent: ViewGroup) :
            ViewHolderBase<LoadingBinding>(
                LoadingBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false)) {

            override fun bind(position: Int) {
            }
        }

        /**
         * Built on topVideoAdBinding, which getItemViewType creates before RecyclerView asks for
         * this holder.
         */
        inner class TopVideoAdViewHolder: ViewHolderBase<ViewBinding>(topVideoAdBinding) {

            override fun bind(position: Int) {
                topVideoAd!!.bind(items[position] as ShelvesResponse.Video,
                    screen = mPageTitle,
                    placement = ShelvesResponse.Video.Slot.shelfPage().first.indexPlacement,
                    onCtaBtnClicked = onVideoCtaClicked)
            }
        }

        /**
         * Built on secondaryVideoAdBinding, which getItemViewType creates before RecyclerView asks
         * for this holder.
         */
        inner class SecondaryVideoAdViewHolder: ViewHolderBase<ViewBinding>(secondaryVideoAdBinding) {

            override fun bind(position: Int) {
                secondaryVideoAd!!.bind(
                    items[position] as ShelvesResponse.Video,
                    screen = mPageTitle,
                    placement = ShelvesResponse.Video.Slot.shelfPage().second.indexPlacement,
                    onCtaBtnClicked = onVideoCtaClicked)
            }
        }

        /**
         * On each scroll it tracks banner impressions for visible rows, then requests the next
         * page once the end of the list is close.
         */
        inner class ShelvesScrollListener: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Stop scrolling once the bottom of the list has been reached
                if (recyclerView.canScrollVertically(1).not()) {
                    recyclerView.stopScroll()
                }

                val layoutManager = recyclerView.layoutManager

                // Impressions are only counted while the list is actually on screen, and only
                // Banner entries are reported here.
                if (layoutManager != null && recyclerView.isShown) {
                    ImpressionTracker.trackVisibleItems(
                        screenId,
                        layoutManager,
                        items
                    ) { _, item ->
                        (item as? Banner)?.also { banner ->
                            Analytics.trackBannerImpression(
                                screenId,
                                banner.getPlacement(mPageTitle),
                                banner.impressionEventUrl,
                                banner.trackingTitle.orEmpty(),
                                banner.bannerGroup.orEmpty(),
                                banner.variantName.orEmpty(),
                                banner.clickUrl.orEmpty(),
                                banner.category)
                        }
                    }
                }

                val layout = recyclerView.layoutManager as LinearLayoutManager?
                val totalItemCount = layout?.itemCount ?: 0
                val lastVisibleItem = layout?.findLastVisibleItemPosition() ?: 0

                // Loads when nothing is loading, more pages remain and the list end is within
                // preloadThreshold rows; for example, with 10 rows and the last visible at 7, 10
                // <= 7 + 3 so a page is requested.
                if (loading.not() &&
                        reachedEnd.not() &&
                        lastVisibleItem != RecyclerView.NO_POSITION &&
                        totalItemCount <= (lastVisibleItem + preloadThreshold)) {
                    // Without a paging cursor this reloads the list from the start; otherwise it
                    // asks for the page after mLastShelfId.
                    loadShelves(if (mLastShelfId != -1) false else true)
                }
            }
        }

        /**
         * The Boolean loading flag counts as a row, so the loading view appears after the last
         * shelf.
         */
        override fun getItemCount() = this@ShelvesFragment.items.size

        /**
         * Maps each entry to a view type by its class; the Boolean flag falls through to LOADING.
         */
        override fun getItemViewType(position: Int): Int {
            return (items[position]).let {
                when (it) {
                    is ShelvesResponse.Shelf -> ViewType.SHELF.ordinal
                    is Banner -> ViewType.BANNER.ordinal
                    is ShelvesResponse.Video -> {
                        val video = (items[position] as ShelvesResponse.Video)
                        val mainAdSlot = ShelvesResponse.Video.Slot.shelfPage().first.value
                        // A video whose slot equals the first shelf page slot becomes the top ad,
                        // and any other slot becomes the secondary ad.
                        if (video.videoSlot == mainAdSlot) {
                            // The ad view is created once, here rather than in onCreateViewHolder,
                            // so its binding already exists when the view holder is constructed.
                            if (topVideoAd == null) {
                                val adView = makeVideoAd(video.secondaryContentType, activity)
                                topVideoAdBinding = adView.binding
                                topVideoAd = adView
                            }
                            ViewType.TOP_VIDEO_AD.ordinal
                        } else {
                            if (secondaryVideoAd == null) {
                                val adView = makeVideoAd(video.secondaryContentType, activity)
                                secondaryVideoAdBinding = adView.binding
                                secondaryVideoAd = adView
                            }
                            ViewType.SECONDARY_VIDEO_AD.ordinal
                        }
                    }
                    else -> ViewType.LOADING.ordinal
                }
            }
        }

        /**
         * Marks the matching video ad visible when its row enters the window, before the base
         * class handles the attach.
         */
        override fun onViewAttachedToWindow(holder: ViewHolderBase<out ViewBinding>) {
            if (holder is TopVideoAdViewHolder) {
                topVideoAd!!.setVisible(true)
            } else if (holder is SecondaryVideoAdViewHolder) {
                secondaryVideoAd!!.setVisible(true)
            }

            super.onViewAttachedToWindow(holder)
        }

        /**
         * Marks the matching video ad not visible when its row leaves the window.
         */
        override fun onViewDetachedFromWindow(holder: ViewHolderBase<out ViewBinding>) {
            if (holder is TopVideoAdViewHolder) {
                topVideoAd!!.setVisible(false)
            } else if (holder is SecondaryVideoAdViewHolder) {
                secondaryVideoAd!!.setVisible(false)
            }

            super.onViewDetachedFromWindow(holder)
        }

        /**
         * Any view type not listed here, including LOADING, gets the loading row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase<out ViewBinding> {
            return when (viewType) {
                ViewType.SHELF.ordinal -> ShelfViewHolder(activity, parent)
                ViewType.TOP_VIDEO_AD.ordinal -> TopVideoAdViewHolder()
                ViewType.SECONDARY_VIDEO_AD.ordinal -> SecondaryVideoAdViewHolder()
                ViewType.BANNER.ordinal -> CategoryBannerViewHolder(activity, parent)
                else -> LoadingViewHolder(activity, parent)
            }
        }

        override fun onBindViewHolder(holder: ViewHolderBase<out ViewBinding>, position: Int) {
            holder.bind(position)
        }
    }

    /**
     * Builds one header chip that logs a pill click and follows the given link; the label is shown
     * uppercased in the default locale.
     */
    private fun createCategoryChip(categoryName: String, link: String): Chip {
        val chip = Chip(mainActivity!!)
        chip.text = categoryName.uppercase(Locale.getDefault())
        chip.setOnClickListener {
            Analytics.trackPillClick(screenId, categoryName)
            onLinkClicked(link)
        }

        // Each styling call is wrapped so a failure only logs and the chip is still returned
        // without that style.
        try {
            chip.setTextAppearance(R.style.Chip)
        } catch (e: NoSuchMethodError) {
            Timber.tag(TAG).d(e.toString())
        } catch (e: Throwable) {
            Timber.tag(TAG).d(e.toString())
        }

        try {
            chip.setChipCornerRadiusResource(R.dimen.card_corner_radius)
        } catch (e: NoSuchMethodError) {
            Timber.tag(TAG).d(e.toString())
        } catch (e: Throwable) {
            Timber.tag(TAG).d(e.toString())
        }

        try {
            chip.setRippleColor(ContextCompat.getColorStateList(mainActivity!!, R.color.zennetra_red))
        } catch (e: NoSuchMethodError) {
            Log.e(TAG, e.toString())
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
        }
        return chip
    }

    /**
     * Expands the app bar only when the list is at the top, without animation, so the header
     * matches the scroll position.
     */
    private fun updateAppBar(binding: ShelvesFragmentBinding) {
        if (isAtTop()) {
            binding.appBar.setExpanded(true, false)
        } else {
            binding.appBar.setExpanded(false, false)
        }
    }

    /**
     * With showLoading true it clears the list and requests the first page with a progress
     * indicator; with false it requests the page after mLastShelfId, and does nothing without that
     * cursor.
     */
    private fun loadShelves(showLoading: Boolean) {
        if (mCategoryId != -1) {
            if (showLoading) {
                loading = true
                showProgress(true)
                // A new list object replaces the old one, and the adapter is told right away so it
                // never reads positions from stale data.
                items = ArrayList()
                adapter?.notifyDataSetChanged()
                zennetraApi.catalogShelves(mCategoryId, callback = responseCallback)
            } else {
                if (mLastShelfId != -1) {
                    loading = true
                    zennetraApi.catalogShelves(mCategoryId, mLastShelfId, responseCallback)
                }
            }
        }
    }

    /**
     * Applies the title, the store header when showTakeover is true, the main, secondary and
     * takeover banners, and the chip row; banners and pills may be null to leave those parts as
     * they are.
     */
    fun updateHeaderContent(showTakeover: Boolean, banners: List<Banner?>? = null, pills: List<Pill>? = null) {
        with(binding) {
            title.text = mTitle

            // Only onResume passes showTakeover true, so the store header is attached there and
            // not after each page.
            mainActivity?.takeIf { showTakeover }?.also {
                StoreHeader.attach(it, screenId, this@ShelvesFragment, storeHeader.root)
            }

            // The main banner is the first one in either the header content slot or the top slot.
            val mainBanner = banners?.firstOrNull {
                it?.bannerSlot == Banner.Slot.HEADER_CONTENT.key || it?.bannerSlot ==
                        Banner.Slot.TOP.key
            }

            val secondaryBanner = banners?.firstOrNull {
                it?.bannerSlot == Banner.Slot.SECONDARY.key
            }

            val mtakeoverBanner = banners?.firstOrNull {
                it?.bannerSlot == Banner.Slot.TAKEOVER_BOTTOM.key
            }

            mainBanner?.also {
                this@ShelvesFragment.topBanner = it
                // The main banner replaces the first Banner entry in the list and the secondary
                // replaces the second, when those entries exist, and is otherwise inserted.
                val index = CatalogTools.xthIndexOf(items, 0) { item ->
                    item is Banner
                }

                // The stored banner overwrites the existing Banner entry in place, keeping list
                // positions unchanged.
                if (index != -1) {
                    this@ShelvesFragment.topBanner?.also { banner ->
                        items[index] = banner
                        adapter?.notifyItemChanged(index)
                    }
                } else if (items.isNotEmpty()) {
                    // Inserting at position 1 puts the banner after the first entry; an empty list
                    // is skipped since there is no page to place it in yet.
                    items.add(1, it)
                    adapter?.notifyItemInserted(1)
                }
            }

            secondaryBanner?.also {
                this@ShelvesFragment.secondaryBanner = it
                val index = CatalogTools.xthIndexOf(items, 1) { item ->
                    item is Banner
                }
                if (index != -1) {
                    this@ShelvesFragment.secondaryBanner?.also { banner ->
                        items[index] = banner
                        adapter?.notifyItemChanged(index)
                    }
                } else if (items.isNotEmpty() && !items.contains(it)) {
                    // Placed just before the loading flag so it stays above the loading row, or at
                    // the end when no flag is present.
                    val flagIndex = items.indexOfFirst { item -> item is Boolean }
                    val position = if (flagIndex != -1) flagIndex else items.size
                    items.add(position, it)
                    adapter?.notifyItemInserted(position)
                }
            }

            // The takeover banner is shown only when it has an image and TimestampTools allows it
            // for that image.
            mtakeoverBanner?.also { banner ->
                this@ShelvesFragment.takeoverBanner = banner
                val imageUrl = banner.imageUrl

                if (!imageUrl.isNullOrEmpty() &&
                        TimestampTools.canShowTakeoverBottomBanner(imageUrl)
                ) {
                    UITools.load(
                        imageUrl,
                        takeover.image,
                        Size.HEADER,
                        Source.SCRIVITO
                    )

                    takeoverBanner?.also {
                        // Falls back to the screen id plus "-Takeover" when the banner gives no
                        // placement.
                        val placement = it.getPlacement(screenId) ?: "$screenId-Takeover"

                        Analytics.trackBannerImpression(
                                screenId,
                                placement,
                                it.impressionEventUrl,
                                it.trackingTitle.orEmpty(),
                                it.bannerGroup.orEmpty(),
                                it.variantName.orEmpty(),
                                it.clickUrl.orEmpty(),
                                it.category)

                        takeover.root.setOnClickListener { _ ->
                            Analytics.trackBannerClick(
                                    screenId,
                                    placement,
                                    it.clickEventUrl,
                                    it.trackingTitle.orEmpty(),
                                    it.bannerGroup.orEmpty(),
                                    it.variantName.orEmpty(),
                                    it.clickUrl.orEmpty(),
                                    it.category)

                            onLinkClicked(it.clickUrl)
                        }

                        // The close button dismisses the takeover through onTakeoverClicked, which
                        // also records it as viewed.
                        takeover.close.setOnClickListener { view ->
                            onTakeoverClicked(it, placement, this@with, view)
                        }

                        // Autoplay is turned off while the takeover is shown, and the currently
                        // visible video is made visible again by the second callback.
                        mainActivity?.showTakeoverBanner(
                                screenId,
                                it,
                                {
                                    adapter?.setAutoPlay(false)
                                },
                                {
                                    adapter?.findVideoAdView(findVisibleVideo(items))?.setVisible(true)
                                })
                    }

                    takeover.root.visibility = View.VISIBLE
                } else {
                    takeover.root.visibility = View.GONE
                }
            }

            // Only the first non-null pill list is stored, so later calls with other pills do not
            // replace it.
            if (this@ShelvesFragment.pills == null && pills != null) {
                this@ShelvesFragment.pills = pills
            }

            if (!pillsShown) {
                this.pills.removeAllViews()
                // Pills take precedence; related categories are used only when no pills are
                // stored, and entries missing a label or link are skipped.
                if (this@ShelvesFragment.pills.isNullOrEmpty().not()) {
                    pillsShown = true
                    this@ShelvesFragment.pills?.forEach { pill ->
                        if (pill.label.isNullOrEmpty().not() && pill.clickUrl.isNullOrEmpty().not()) {
                            this.pills.addView(createCategoryChip(pill.label!!, pill.clickUrl!!))
                        }
                    }
                } else if (!relatedCategories.isNullOrEmpty()) {
                    pillsShown = true
                    relatedCategories?.forEach { category ->
                        if (category.name.isNullOrEmpty().not() && category.clickUrl.isNullOrEmpty().not()) {
                            this.pills.addView(
                                    createCategoryChip(category.name!!, category.clickUrl!!))
                        }
                    }
                }
            }

            // The chip container is shown once shelves exist and any chip source is available.
            if (items.isNotEmpty() && (!this@ShelvesFragment.pills.isNullOrEmpty() ||
                            !relatedCategories.isNullOrEmpty())) {
                if (pillsContainer.visibility != View.VISIBLE) {
                    pillsContainer.visibility = View.VISIBLE
                }
            } else if (pills != null) {
                // Hidden only when a pill list was passed in, so calls without pills leave the
                // container as it was.
                pillsContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Logs the dismissal, hides the takeover and records the image as viewed, so
     * canShowTakeoverBottomBanner can use it next time.
     */
    private fun onTakeoverClicked(banner: Banner, placement: String, binding: ShelvesFragmentBinding, view: View) {
        takeoverBanner?.also {
            Analytics.trackBannerDismiss(
                    screenId,
                    placement,
                    banner.trackingTitle.orEmpty(),
                    banner.bannerGroup.orEmpty(),
                    banner.variantName.orEmpty(),
                    banner.clickUrl.orEmpty(),
                    banner.category)

            binding.takeover.root.visibility = View.GONE

            if (it.imageUrl.isNullOrEmpty().not()) {
                TimestampTools.viewedTakeoverBottomBanner(it.imageUrl)
            }
        }
    }

    // Clears the list and shows the empty view after a failed or empty response
    private fun showEmptyState() {
        // Clearing the list keeps the same list object, unlike the first-page reset in
        // loadShelves.
        items.clear()
        adapter?.notifyDataSetChanged()
        binding.emptyState.visibility = View.VISIBLE
        showProgress(false)
    }

    /**
     * Merges one API result into items: a failure on a later page is ignored, a failure or empty
     * first page shows the empty state, and otherwise the shelves are added as a first or later
     * page.
     */
    private fun onShelvesResponse(shelvesResponse: ShelvesResponse?) {

        // A failed later page keeps the shelves already shown
        if (shelvesResponse == null && items.any { it is ShelvesResponse.Shelf }) {
            loading = false
            return
        }

        // either a failure or no shelves in category
        if (shelvesResponse == null || (shelvesResponse.shelves.isNullOrEmpty() &&
                items.filterIsInstance<ShelvesResponse.Shelf>().isEmpty())) {
            // Loading is cleared before the empty state is posted to the UI thread, so a new
            // request can start.
            loading = false
            activity?.runOnUiThread {
                showEmptyState()
            }
            return
        }

        // Page title and optimizer metadata are taken from every successful response, so the
        // latest page decides them.
        mPageTitle = shelvesResponse.pageTitle ?: ""
        shelvesResponse.optimizerMetadata?.also { optimizerMetadata = it }

        // An empty related category list keeps the one from an earlier page.
        if (!shelvesResponse.relatedCategories.isNullOrEmpty()) {
            relatedCategories = shelvesResponse.relatedCategories
        }

        try {
            // An empty shelves list makes lastIndex -1 and the lookup throws, which is caught so
            // the previous cursor is kept; a null shelf id also keeps it.
            mLastShelfId = shelvesResponse.shelves?.let { it[it.lastIndex] }?.shelfId
                ?: mLastShelfId
        } catch (ignored: Exception) {}

        // Size before this page is added, used as the start of the inserted range on a first page.
        val start = items.size
        // The Boolean `true` entry is the loading-row flag. It is added once, with the first page
        // when more pages remain, so finding it means this response is a later page.
        val flagPosition = items.indexOfFirst {
            it is Boolean
        }

        // We've reached the end if the number of shelves in the response is less than the max
        // shelves per-page that we requested
        val shelvesPerRequest = App.getInstance().config.shelvesPerPage ?: 5
        val newShelves = shelvesResponse.shelves ?: emptyList()
        reachedEnd = newShelves.size < shelvesPerRequest


        // We have already added a loading flag to the list, add new items to
        // list directly preceding the flag
        if (flagPosition != -1) {
            // New shelves go directly before the loading flag, so the loading row stays last.
            val listStartPosition = flagPosition
            items.addAll(listStartPosition, newShelves)

            val listInsertCount = newShelves.size
            adapter?.notifyItemRangeInserted(listStartPosition, listInsertCount)

            // The secondary video is added on a later page only when the list already reaches its
            // slot position and no video sits at that position.
            val videoAdMetadata = ShelvesResponse.Video.Slot.shelfPage().second
            items.getOrNull(videoAdMetadata.indexPlacement)?.also { item ->
                shelvesResponse.videos?.also {
                    if (item !is ShelvesResponse.Video) {
                        it.firstOrNull { candidate ->
                            candidate.videoSlot == videoAdMetadata.value
                        }?.also { ad ->
                            items.add(videoAdMetadata.indexPlacement, ad)
                            adapter?.notifyItemInserted(videoAdMetadata.indexPlacement)
                        }
                    }
                }
            }

            // On the last page the loading flag is removed, which also removes the loading row.
            if (reachedEnd) {
                val loadingFlagIndex = items.indexOfFirst {
                    it is Boolean
                }
                if (loadingFlagIndex != -1) {
                    items.removeAt(loadingFlagIndex)
                    adapter?.notifyItemRemoved(loadingFlagIndex)
                }
            }
        }
        // No loading flag in the list yet: this is the first page
        else {
            // On a first page the shelves are added first, then the stored banners and the flag,
            // then the videos, before one range notification covers everything added.
            items.addAll(newShelves)

            // Add the top banner at the second position if present
            this@ShelvesFragment.topBanner?.also {
                // Position 1 is valid here because this branch is only reached with at least one
                // shelf in the list.
                items.add(1, it)
            }

            // Add the secondary banner if present
            this@ShelvesFragment.secondaryBanner?.also { items.add(it) }

            // Add loading flag to end of list while more pages remain
            if (!reachedEnd) items.add(true)

            val listStartPosition = start
            val listInsertCount = newShelves.size + 1

            // A top slot video is always inserted at its slot position; any other video is
            // inserted only when the list is already longer than its slot position.
            if (items.isNotEmpty()) {
                shelvesResponse.videos?.forEach {
                    val videoSlots = ShelvesResponse.Video.Slot.shelfPage()
                    if (it.videoSlot == videoSlots.first.value) {
                        items.add(videoSlots.first.indexPlacement, it)
                    } else if (items.size - 1 > videoSlots.second.indexPlacement) {
                        items.add(videoSlots.second.indexPlacement, it)
                    }
                }
            }

            // Notifies the whole range from the old size to the new one, covering shelves,
            // banners, flag and videos in one call.
            adapter?.notifyItemRangeInserted(listStartPosition, items.size - listStartPosition)
        }

        // Cleared before the header is updated, so the scroll listener may request the next page
        // again.
        loading = false

        // Header and progress updates run on the UI thread after the list has been updated.
        activity?.runOnUiThread {
            onShelvesApplied(shelvesResponse)
        }
    }

    /**
     * Applies the page title, banners and pills from the response to the header, then hides the
     * empty state and the progress indicator.
     */
    private fun onShelvesApplied(it: ShelvesResponse) {
        mTitle = it.pageTitle ?: ""

        // showTakeover false means the store header is not attached again for each page.
        updateHeaderContent(false, it.banners, it.pills)

        binding.emptyState.visibility = View.GONE
        showProgress(false)
    }
}
