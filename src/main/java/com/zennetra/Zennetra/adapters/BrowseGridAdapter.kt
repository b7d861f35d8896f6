package com.zennetra.Zennetra.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.browse.LoaderHolder
import com.zennetra.Zennetra.browse.ProductCardViewHolder
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.LoadingProgress
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.ArrayDeque

class BrowseGridAdapter : AbstractContentAdapter {
    private var activity: MainActivity? = null
    private var tab: BaseFragment? = null
    private var banner: Banner? = null
    private var reachedEnd: Boolean = false
    private var loading: Boolean = false
    private var loadMoreListener: LoadMoreListener? = null
    private var response: CatalogResponse? = CatalogResponse()
    private var items: ArrayList<Any> = ArrayList()
    private val bannerPosition: Int = 8
    private val preloadCount: Int = 10

    /**
     * Runs initialize first because it replaces items with a fresh list; the addAll only happens
     * after that, so a null list simply leaves the grid empty.
     */
    constructor(mainActivity: MainActivity, baseFragment: BaseFragment?, list: List<CatalogItem>?, recyclerView: RecyclerView, contentType: UITools.Content) : super() {
        initialize(mainActivity, baseFragment, recyclerView, contentType)

        if (list != null) {
            items.addAll(list)
        } else {
            items = ArrayList()
        }
    }

    /**
     * A null response is swapped for an empty CatalogResponse, so later roadsign lookups read from
     * an object instead of short-circuiting on null; items without catalogItems stay empty.
     */
    constructor(mainActivity: MainActivity, baseFragment: BaseFragment?, catalogResponse: CatalogResponse?, recyclerView: RecyclerView, contentType: UITools.Content) : super() {
        initialize(mainActivity, baseFragment, recyclerView, contentType)

        if (catalogResponse != null) {
            response = catalogResponse
            catalogResponse.catalogItems?.also {
                items.addAll(it)
            }
        } else {
            response = CatalogResponse()
        }
    }

    /**
     * Kotlin runs property initializers, scrollListener among them, before a secondary
     * constructor's body, so the listener is already built when it is registered here.
     */
    private fun initialize(mainActivity: MainActivity, baseFragment: BaseFragment?, recyclerView: RecyclerView, contentType: UITools.Content) {
        activity = mainActivity
        tab = baseFragment
        items = ArrayList()
        this.content = contentType
        recyclerView.addOnScrollListener(scrollListener)
    }

    companion object {
        private val className: String = BrowseGridAdapter::class.java.name
    }

    /**
     * Ignores positions past the end and rows that are banners or loaders; the product page gets
     * the variant id and price only when the item has a display variant.
     */
    override fun onSelectionChanged(position: Int, selected: Boolean) {
        val catalogItem = if (items.size > position && items[position] is CatalogItem) items[position] as CatalogItem else return
        val activeDisplayVariant = catalogItem.displayVariant
        if (activeDisplayVariant != null) {
            activity?.openProductPage(
                catalogItem.catalogItemId,
                catalogItem.name,
                null,
                activeDisplayVariant.variantId,
                activeDisplayVariant.displayPrice
            )
        } else {
            activity?.openProductPage(catalogItem.catalogItemId, catalogItem.name, null)
        }
        val screenName = tab?.screenName ?: "Browse"
        // The analytics roadsign falls back to the screen name, which itself defaults to "Browse"
        // when the tab is null.
        val roadsign = response?.roadsign ?: screenName
        AnalyticsTracker.instance.trackCatalogItemClick(App.getInstance(), screenName, roadsign, catalogItem)
    }

    override fun getItemCount() = items.size

    /**
     * getOrNull makes an out-of-range position report the LOADING type instead of throwing, as
     * does any row that is neither CatalogItem nor Banner.
     */
    override fun getItemViewType(position: Int) = when (items.getOrNull(position)) {
        is CatalogItem -> ItemType.CATALOG_ITEM.ordinal
        is Banner -> ItemType.BANNER.ordinal
        else -> ItemType.LOADING.ordinal
    }

    /**
     * The old size is captured before clearing so the removal notice covers every row that was
     * shown.
     */
    fun clearItems() {
        val size = items.size
        items.clear()
        response = CatalogResponse()
        notifyItemRangeRemoved(0, size)
        loading = false
    }

    fun countCatalogItems(): Int {
        return items.count { it is CatalogItem }
    }

    /**
     * Gives -1 whenever the tab is missing or is not a BrowseFragment.
     */
    val tabPosition: Int
        get() = (tab as? BrowseFragment)?.topCat ?: -1

    val isTabActive: Boolean
        get() = (tab as? BrowseFragment)?.hasQuery() ?: false

    val isLoading: Boolean
        get() = loading

    /**
     * The cast of holder relies on onCreateViewHolder mapping the same ordinals to the same holder
     * classes.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ItemType.CATALOG_ITEM.ordinal -> UITools.bindCatalogItem(activity, holder as ProductCardViewHolder, items[position] as CatalogItem, UITools.ViewType.GRID, this.content)
            ItemType.BANNER.ordinal -> (holder as BannerViewHolder).bind(position)
            else -> UITools.bindLoadingProgress(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when (viewType) {
        ItemType.CATALOG_ITEM.ordinal -> ProductCardViewHolder(parent, this)
        ItemType.BANNER.ordinal -> BannerViewHolder(parent)
        else -> LoaderHolder(parent)
    }

    fun refreshItems() {
        notifyItemRangeChanged(0, getItemCount())
    }

    /**
     * Deletes every LoadingProgress row anywhere in the list and returns how many it took out,
     * without notifying; callers pass that count on to notifyLoaderRowsReplaced.
     */
    fun removeLoadingProgress(): Int {
        var removed = 0
        if (items.size > 0) {
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                if (iterator.next() is LoadingProgress) {
                    iterator.remove()
                    removed++
                }
            }
        }
        return removed
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Stops the fling once the list cannot scroll further down.
            if (!recyclerView.canScrollVertically(1)) recyclerView.stopScroll()

            val layoutManager = recyclerView.getLayoutManager() as GridLayoutManager?
            if (layoutManager != null) {
                // Holds the total number of rows the layout manager knows about, which the preload
                // check below compares to the last visible row.
                val firstVisibleItemPosition = layoutManager.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                if (recyclerView.isShown) {
                    val screenName: String = tab?.screenName ?: "Browse"
                    val roadsign: String = response?.roadsign ?: screenName
                    // Reports each visible row to analytics, products and banners through
                    // different calls, but only while the list is on screen.
                    ImpressionTracker.trackVisibleImpressions(screenName, layoutManager, items) { idx, item ->
                        if (item is CatalogItem) {
                            AnalyticsTracker.instance.trackCatalogProducts(App.getInstance(), listOf(item), roadsign, screenName, false)
                        } else if (item is Banner) {
                            AnalyticsTracker.instance.trackBannerImpression(screenName, item.getPlacement(roadsign), item)
                        }
                    }
                }

                // Requests the next page once the end is within preloadCount rows; e.g. 40 rows
                // with row 31 last visible gives 40 <= 41, so it fires and sets loading so further
                // scrolls wait for the append to clear it.
                if (!loading && !reachedEnd && lastVisibleItemPosition != -1 && firstVisibleItemPosition <= lastVisibleItemPosition + preloadCount) {
                    loadMoreListener?.onLoadMore()
                    loading = true
                }
            }

        }
    }

    /**
     * Reuses the slot of the first existing Banner row if one exists, otherwise inserts a new row.
     */
    fun setBanner(newBanner: Banner) {
        this.banner = newBanner
        var newPosition = -1
        for (idx in items.indices) {
            if (items[idx] is Banner) {
                newPosition = idx
                break
            }
        }

        if (newPosition > -1) {
            items[newPosition] = newBanner
            notifyItemChanged(newPosition)
        } else {
            try {
                // if we did not add the banner in the 0th position, in the case that there are 0 items
                newPosition = (bannerPosition).coerceAtMost(items.size - 1)
                items.add(newPosition.coerceAtLeast(0), newBanner)
                notifyItemInserted(newPosition.coerceAtLeast(0))
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setLoadMoreListener(onLoadMoreListener: LoadMoreListener?) {
        this.loadMoreListener = onLoadMoreListener
    }

    /**
     * Strips loaders first, then grows the list from the response, re-adds a loader if more pages
     * follow, and picks the change notification from how the size moved.
     */
    fun appendResponse(catalogResponse: CatalogResponse, scrollPosition: Int) {
        val hasFacets = Tools.notEmpty(catalogResponse.facets)
        val hasItems = Tools.notEmpty(catalogResponse.catalogItems)
        val removeCount = removeLoadingProgress()
        val oldSize = items.size
        val newSize: Int
        if (hasItems) {
            // determine if this is a first page for products
            val currentCatalogItems = ArrayList<Any>()
            for (item in items) {
                if (item is CatalogItem) {
                    currentCatalogItems.add(item)
                }
            }

            val newItems = catalogResponse.catalogItems
            // With no products yet this is a first page, so the first bannerPosition items go in,
            // then the banner (or an empty placeholder), then the rest; 20 items give products at
            // 0-7, the banner at 8 and products at 9-20.
            if (currentCatalogItems.isEmpty() && newItems != null) {
                // the banner goes after the first bannerPosition items
                var count = 0
                val deq = ArrayDeque(newItems)
                while (deq.size > 0 && count < bannerPosition) {
                    items.add(deq.removeFirst())
                    count ++
                }
                items.add(banner ?: Banner())
                items.addAll(deq)
            } else {
                newItems?.let {
                    items.addAll(it)
                    // empty banner placeholder at the banner position, unless a banner holds it already
                    if (items.none { item -> item is Banner }) items.add(bannerPosition.coerceAtMost(items.size), Banner())
                }
            }
        } else if (!hasFacets) {
            // A response with neither items nor facets clears the list only when it is page 1.
            if (catalogResponse.page != null && catalogResponse.page == 1) {
                items.clear()
            }
        }
        // A positive nextPage adds a trailing LoadingProgress row, which the grid binds as a
        // spinner.
        if (this.response != null && catalogResponse.nextPage != null && catalogResponse.nextPage!! > 0) {
            items.add(LoadingProgress())
        }
        newSize = items.size

        // Growth is reported as a targeted replacement of the old loader rows; when the list
        // shrank or stayed the same size a full refresh is used instead.
        if (newSize > 0 && newSize > oldSize) {
            notifyLoaderRowsReplaced(oldSize, removeCount, newSize - oldSize)
        } else notifyDataSetChanged()

        loading = false
    }

    fun appendCatalogItems(catalogItems: List<CatalogItem>, scrollPosition: Int = -1) {
        // A short page marks the end so scrolling stops requesting more; e.g. 12 items against a
        // page size of 20 sets reachedEnd.
        reachedEnd = catalogItems.size < App.instance.toggles.catalogItemsPerPage
        val removeCount = removeLoadingProgress()
        val oldSize = items.size

        items.addAll(catalogItems)
        // An empty page adds no loader, so the spinner disappears when nothing more arrived.
        if (!catalogItems.isEmpty()) items.add(LoadingProgress())
        val newSize = items.size
        // No notification is sent when nothing was added and no loader was removed.
        if (oldSize != newSize || removeCount != 0) {
            notifyLoaderRowsReplaced(oldSize, removeCount, newSize - oldSize)
        }
        loading = false
    }

    fun adjustBannerLayout(view: View) {
        // A null layoutParams is replaced by a zero-sized MarginLayoutParams; any existing params
        // must already be MarginLayoutParams for the cast to hold.
        val layoutParams = (view.layoutParams ?: ViewGroup.MarginLayoutParams(0, 0)) as ViewGroup.MarginLayoutParams
        // A GONE banner is also shrunk to zero size and margins so it leaves no empty cell in the
        // grid.
        if (view.getVisibility() == View.GONE) {
            layoutParams.height = 0
            layoutParams.width = 0
            layoutParams.setMargins(0, 0, 0, 0)
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Only the category banner layout gets an 8dp bottom margin, converted to pixels for
            // the device density.
            if (view.id == R.id.category_banner_layout) {
                layoutParams.setMargins(0, 0, 0, UITools.convertDpToPixels(view.context, 8f).toInt())
            } else {
                layoutParams.setMargins(0, 0, 0, 0)
            }
        }

        view.layoutParams = layoutParams
    }

    fun addCatalogItems(catalogItems: List<CatalogItem>) {
        appendCatalogItems(catalogItems)
    }

    enum class ItemType { CATALOG_ITEM, BANNER, LOADING }

    interface LoadMoreListener {
        fun onLoadMore()
    }

    /**
     * Inflates with a null parent, so the row starts without layout params, which
     * adjustBannerLayout supplies.
     */
    inner class BannerViewHolder(parent: ViewGroup) : ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_banner, null, false)), View.OnClickListener {
        val image: ImageView = v.findViewById(R.id.category_banner_image)

        init {
            v.setOnClickListener(this)
        }

        override fun bind(position: Int) {
            // Looks the banner up by the holder's current adapter position rather than the
            // position argument, and stops if that row is missing or out of range.
            val currentBanner = items.getOrNull(getBindingAdapterPosition()) as Banner?
            if (currentBanner == null) return

            // A banner without an image URL is hidden, which also covers the empty placeholder
            // rows added by appendResponse.
            if (!currentBanner.imageUrl.isNullOrEmpty()) {
                itemView.setVisibility(View.VISIBLE)
                UITools.load(tab?.getContext(), currentBanner.imageUrl ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
            } else {
                itemView.setVisibility(View.GONE)
            }

            adjustBannerLayout(itemView)
        }

        override fun onClick(v: View?) {
            // The click is tracked before the link opens, and nothing happens when the banner has
            // no click URL.
            val currentBanner = items.getOrNull(getBindingAdapterPosition()) as Banner?
            if (currentBanner != null && Tools.notEmpty(currentBanner.clickUrl)) {
                val screenName: String = tab?.screenName ?: "Browse"
                val roadsign: String = response?.roadsign ?: screenName
                AnalyticsTracker.instance.trackBannerClick(screenName, currentBanner.getPlacement(roadsign), currentBanner)
                tab?.openLink(currentBanner.clickUrl)
            }
        }
    }
}
