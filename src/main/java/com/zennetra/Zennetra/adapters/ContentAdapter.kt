/*
 * Renders a brand page as a two-column grid that mixes full-width content sections with half-width
 * product cells and a trailing loader. setupRecycler has to be called first: it supplies the
 * shared items list, the brand name and the load-more listener, and it installs the layout manager
 * and this adapter. The runtime class of each item picks an ItemType, whose ordinal is the view
 * type and whose span sets the cell width. Content sections bind themselves by reading items at
 * their position, while product cells and the loader bind through UITools. For paging, the scroll
 * listener calls onLoadMore near the bottom and sets loadingMore, and addCatalogItems clears it
 * after it inserts the page before the loader or appends it.
 */
package com.zennetra.Zennetra.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ViewIds
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseTabFragment
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ContentData
import com.zennetra.Zennetra.model.LoadingProgress
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.RecipeInstructionsTagHandler
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.viewholders.BaseViewHolder
import com.zennetra.Zennetra.viewholders.CatalogItemViewHolder
import com.zennetra.Zennetra.viewholders.LoadingViewHolder
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * index is passed into analytics calls and, in scrollers, as "/b" followed by it. Where tab is
 * null, analytics receive an empty tab name. addScrollListener decides whether setupRecycler
 * attaches the paging scroll listener.
 */
class ContentAdapter(val activity: MainActivity?,
                     val tab: BaseTabFragment?,
                     val index: Int,
                     private val addScrollListener: Boolean) : BaseRecyclerAdapter() {

    companion object {
        /**
         * The grid has two columns, so full-width types take both spans and product cells take
         * one, which puts two products on each row.
         */
        private const val SPAN_COUNT = 2
        fun getSpanCount() = SPAN_COUNT
    }

    /**
     * The ordinal of each entry is the view type number, so reordering entries renumbers every
     * view type. Matching is by exact class, so a subclass of a listed class resolves to UNKNOWN.
     * Any String item counts as the browse title. UNKNOWN has no class and is chosen only as the
     * fallback.
     */
    private enum class ItemType constructor(val span: Int, val type: Class<*>?) {
        FEATURED_PRODUCT(SPAN_COUNT, ContentData.FeaturedProduct::class.java),
        FEATURED_CONTENT(SPAN_COUNT, ContentData.FeaturedContent::class.java),
        PHOTO_GALLERY(SPAN_COUNT, ContentData.PhotoGallery::class.java),
        RECIPE(SPAN_COUNT, ContentData.Recipe::class.java),
        PARAGRAPH(SPAN_COUNT, ContentData.Paragraph::class.java),
        HEADER(SPAN_COUNT, ContentData.Header::class.java),
        SCROLLER(SPAN_COUNT, ContentData.Scroller::class.java),
        BROWSE_TITLE(SPAN_COUNT, String::class.java),
        BROWSE_PRODUCT(1, CatalogItem::class.java),
        LOADER(SPAN_COUNT, LoadingProgress::class.java),
        UNKNOWN(SPAN_COUNT, null)
    }

    /**
     * Holds the rows in display order. It stays null until setupRecycler runs. A non-empty list
     * passed to setupRecycler is stored without copying, so the caller and the adapter edit the
     * same list.
     */
    private var items: ArrayList<Any>? = null
    private var recyclerView: RecyclerView? = null
    private var brandName: String? = null

    /**
     * Set by the scroll listener once it asks for more and reset by addCatalogItems, so each page
     * triggers at most one onLoadMore.
     */
    private var loadingMore = false
    /**
     * True after a page shorter than the configured page size arrives; it decides whether a loader
     * row stays at the end.
     */
    private var reachedEnd = false
    private var loadMoreListener: OnLoadMoreListener? = null

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private fun createLayoutManager(): GridLayoutManager {
        // spanSizeLookup gives each position the span of its ItemType, and SPAN_COUNT sets the
        // column count.
        val gridLayoutManager = object : GridLayoutManager(activity, SPAN_COUNT) {
            override fun N1(): Boolean = false
        }
        gridLayoutManager.spanSizeLookup = spanSizeLookup
        return gridLayoutManager
    }

    /**
     * The item at position is expected to be a CatalogItem. The product page opens with the
     * display variant's id, or -1, and its display price, or an empty string.
     */
    override fun onItemClick(position: Int, track: Boolean) {
        val item = items?.get(position) as CatalogItem?
        if (item != null) {
            val variant = item.displayVariant
            activity?.openProductPage(item.catalogItemId, item.name, variants = null, variantId = variant?.variantId ?: -1, displayPrice = variant?.displayPrice ?: "")

            if (track) {
                // The reported position counts only products and is 1-based. For items [Header,
                // title, A, B], a click on B at position 3 gives indexOf 1, so 2 is reported.
                val productIndex = items?.filterIsInstance<CatalogItem>()?.indexOf(item) ?: 0
                AnalyticsTracker.trackProductClick(tab?.tabName ?: "", item, productIndex + 1, tab?.tabName ?: "")
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A position that can't be read is treated as UNKNOWN.
        val item = try {
            items?.get(position)
        } catch (e: Exception) {
            null
        }
        return item?.let {
            // For example, a CatalogItem matches BROWSE_PRODUCT, ordinal 8, and a LoadingProgress
            // matches LOADER, ordinal 9.
            ItemType.values().firstOrNull { type -> type.type == it.javaClass }?.ordinal
        } ?: ItemType.UNKNOWN.ordinal
    }

    /**
     * Takes one page of products. On the first page it also fills the first Scroller, and it adds
     * the browse title once. Products go in before an existing loader, or are appended with a new
     * loader when more may follow. For example, with page size 20 and items [Header, Scroller], a
     * first page of 20 puts the title at 2, products at 3..22 and a loader at 23. A later page of
     * 5 goes to 23..27, and the loader, now at 28, is removed. An empty page changes nothing
     * except resetting loadingMore.
     */
    fun addCatalogItems(newCatalogItems: List<CatalogItem>) {
        if (newCatalogItems.isNotEmpty()) {
            // Counts the products already present before this page. Zero marks the first page, and
            // the count also sets where impression numbering starts.
            val currentCount = items?.filterIsInstance<CatalogItem>()?.size ?: 0

            // Position of the loading indicator, if there is one.
            var loaderIndex = items?.indexOfFirst { it is LoadingProgress } ?: -1

            // This is the page size from app settings; a shorter page is taken as the last one.
            val itemsPerPage = App.get().settings.catalogItemsPerPage

            // If we don't have enough new items to fill a full page, we reached the end of available catalog items
            reachedEnd = newCatalogItems.size < itemsPerPage

            // The Scroller receives its own ArrayList, so later pages added to items do not change
            // it. Without a Scroller this step does nothing.
            if (currentCount == 0) {
                // Add these items to the first Scroller we see.
                val scrollerIndex = items?.indexOfFirst { it is ContentData.Scroller } ?: -1
                (items?.firstOrNull { it is ContentData.Scroller } as ContentData.Scroller?)?.let { scroller ->
                    scroller.catalogItems = ArrayList(newCatalogItems)
                    if (scrollerIndex != -1) notifyItemChanged(scrollerIndex)
                }
            }

            // Add the browse title header if not already added.
            if (items != null && items?.firstOrNull { it is String } == null) {
                // The title is built from a string resource with brandName. It is appended at the
                // end, which puts it after the content sections and ahead of the first product.
                items?.add(App.get().getString(R.string.brand_browse_title, brandName))
                notifyItemInserted(items!!.size - 1)
            }

            // A loader is already present, so the new items go in before it.
            if (loaderIndex != -1) {
                // Inserting at the loader's old index keeps the loader as the last row.
                items?.addAll(loaderIndex, newCatalogItems)
                notifyItemRangeInserted(loaderIndex, newCatalogItems.size)

                if (reachedEnd) {
                    // Remove ProgressBar once the end of available catalog items has been reached.
                    loaderIndex = items?.indexOfFirst { it is LoadingProgress } ?: -1
                    if (loaderIndex != -1) {
                        items?.removeAt(loaderIndex)
                        notifyItemRemoved(loaderIndex)
                    }
                }
            } else {
                // Appended products start at the list's end, after any browse title just added.
                val positionStart = items?.size ?: 0
                items?.addAll(newCatalogItems)

                if (!reachedEnd) {
                    // Add ProgressBar as we have not reached the end of available catalog items.
                    items?.add(LoadingProgress())
                    // The new loader row is included in the same range notification, hence the
                    // extra 1.
                    notifyItemRangeInserted(positionStart, newCatalogItems.size + 1)
                } else {
                    notifyItemRangeInserted(positionStart, newCatalogItems.size)
                }
            }

            // Impression positions are 1-based across pages: after 20 products, the next page
            // starts at 21.
            AnalyticsTracker.trackProductImpressions(tab?.tabName ?: "", 1, tab?.tabName ?: "",
                    currentCount + 1, newCatalogItems)
        }

        // The flag is reset even for an empty page, so that scrolling can request another load.
        loadingMore = false
    }

    /**
     * When smooth is requested, a firstVisibleItemPosition below 100 takes the s1 path. Anything
     * at 100 or more takes the same k1 path as a non-smooth request. A missing layout manager
     * counts as position 0.
     */
    fun scrollToTop(smooth: Boolean) {
        if (smooth) {
            val firstVisibleItemPosition = (recyclerView?.layoutManager as GridLayoutManager?)?.g2() ?: 0

            if (firstVisibleItemPosition < 100) {
                recyclerView?.s1(0)
            } else {
                recyclerView?.k1(0)
            }
        } else {
            recyclerView?.k1(0)
        }
    }

    /**
     * Attaches this adapter to [recyclerView], taking over [items] when it is not empty.
     */
    fun setupRecycler(recyclerView: RecyclerView?, brandName: String?, items: List<Any>? = null, listener: OnLoadMoreListener? = null) {
        // A null or empty list keeps the current rows, or creates an empty list on the first call,
        // so calling again without items does not discard data.
        if (items.isNullOrEmpty()) {
            if (this.items == null) this.items = ArrayList()
        } else {
            this.items = items as ArrayList<Any>
        }

        // brandName feeds the browse title and every scroller title, so it has to be set before
        // those rows bind.
        this.brandName = brandName
        loadMoreListener = listener
        this.recyclerView = recyclerView?.apply {
            u()
            // scrollListener and spanSizeLookup are property initializers that run during
            // construction, so they already exist when this method runs.
            if (addScrollListener) {
                l(scrollListener)
            }
            // A new grid layout manager is installed on each call, before the adapter is assigned.
            layoutManager = createLayoutManager()
            adapter = this@ContentAdapter
        }
    }

    /**
     * Every content section holder binds itself from items. Product cells use the grid binding
     * with the contentType set in init. A LoadingViewHolder created for an UNKNOWN item is left
     * unbound, because its view type is not LOADER.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ContentViewHolder) {
            holder.bind(position)
        } else {
            when (getItemViewType(position)) {
                ItemType.BROWSE_PRODUCT.ordinal -> {
                    (items?.get(position) as CatalogItem?)?.let {
                        UITools.bindCatalogItem(activity, holder as CatalogItemViewHolder, it, UITools.ViewType.GRID, contentType)
                    }
                }
                ItemType.LOADER.ordinal -> UITools.bindLoadingProgress(holder as LoadingViewHolder)
            }
        }
    }

    /**
     * View types without their own holder, LOADER and UNKNOWN, fall to LoadingViewHolder. The
     * product holder receives this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ItemType.HEADER.ordinal -> HeaderViewHolder(parent)
            ItemType.PHOTO_GALLERY.ordinal -> PhotoGalleryViewHolder(parent)
            ItemType.FEATURED_PRODUCT.ordinal -> FeaturedProductViewHolder(parent)
            ItemType.FEATURED_CONTENT.ordinal -> FeaturedContentViewHolder(parent)
            ItemType.RECIPE.ordinal -> RecipeViewHolder(parent)
            ItemType.BROWSE_TITLE.ordinal -> BrowseTitleViewHolder(parent)
            ItemType.PARAGRAPH.ordinal -> ParagraphViewHolder(parent)
            ItemType.SCROLLER.ordinal -> ScrollerViewHolder(parent)
            ItemType.BROWSE_PRODUCT.ordinal -> CatalogItemViewHolder(parent, this)
            else -> LoadingViewHolder(parent)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // onViewRecycled releases the player for good, so featured content holders are not pooled.
        recyclerView.recycledViewPool.setMaxRecycledViews(ItemType.FEATURED_CONTENT.ordinal, 0)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        when (holder) {
            is FeaturedContentViewHolder -> {
                // The listener is passed while the holder still references it. Only afterwards are
                // both fields cleared; the holder is not pooled again.
                holder.listener?.let { holder.getVideoView()?.k(it) }
                holder.getVideoView()?.release()
                if (holder.youTubePlayer != null) {
                    holder.youTubePlayer = null
                }
                if (holder.listener != null) {
                    holder.listener = null
                }
            }
        }
    }

    /**
     * Removes every product and the loader but keeps the browse title and content sections.
     * Featured product sections lose their catalog item, so they bind through the UNKNOWN branch,
     * with the divider shown and the container hidden. reachedEnd and loadingMore are left
     * unchanged.
     */
    fun clearFeaturedProducts() {
        val prevSize = items?.size ?: 0
        items?.removeAll { it is CatalogItem || it is LoadingProgress }
        (items?.filterIsInstance<ContentData.FeaturedProduct>())?.forEach {
            it.catalogItem = null
        }
        // It only notifies when elements were removed: the remaining list changed, the rest removed.
        if (items?.size != prevSize) {
            // For example, going from 30 rows to 4 marks rows 0..3 as changed and reports 26 rows
            // removed starting at 4.
            notifyItemRangeChanged(0, items?.size ?: 0)
            notifyItemRangeRemoved(items?.size ?: 0, prevSize - (items?.size ?: 0))
        }
    }

    /**
     * Updates featured products view holder to contain retrieved [CatalogItem],
     * or lack thereof.
     *
     * @param catalogItem The [CatalogItem] to be associated with the featured product,
     * or null to set product to unavailable
     * @param productId The product ID associated with the [catalogItem], if any
     */
    fun updateFeaturedProduct(catalogItem: CatalogItem? = null, productId: String? = null) {
        (items
                ?.firstOrNull { it is ContentData.FeaturedProduct && it.catalogItemId == productId ?: catalogItem?.catalogItemId } as ContentData.FeaturedProduct?)
                ?.let {
                    // Elvis binds tighter than ==, so a section matches when its id equals
                    // productId, or the catalog item's id when productId is null. Only the first
                    // match is updated. A null catalogItem makes the section bind through the
                    // UNKNOWN branch.
                    it.catalogItem = catalogItem
                    items?.indexOf(it)?.let { pos -> notifyItemChanged(pos) }
                }
    }

    /**
     * onBindViewHolder sends every subclass to bind(position). As inner classes, the subclasses
     * read the adapter's items, activity, tab and brandName directly.
     */
    abstract inner class ContentViewHolder constructor(itemView: View) : BaseViewHolder(itemView)

    /**
     * The snap helper is attached once per holder in init. Each bind builds a new CatalogAdapter
     * over the scroller's catalogItems, which addCatalogItems fills on the first page.
     */
    inner class ScrollerViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.shelves_scroller, parent, false)) {
        private val title = itemView.findViewById<TextView>(ViewIds.scrollerTitle)
        private val sponsored = itemView.findViewById<TextView>(ViewIds.scrollerSponsored)
        private val recycler = itemView.findViewById<RecyclerView>(ViewIds.scrollerRecycler)
        private val viewAll : TextView = itemView.findViewById<TextView>(ViewIds.scrollerViewAll)

        init {
            val scrollHelper = GravitySnapHelper(Gravity.START, false)
            scrollHelper.attachToRecyclerView(recycler)
        }

        override fun bind(position: Int) {
            (items?.get(position) as ContentData.Scroller?)?.let { scroller ->
                recycler.adapter = object : CatalogAdapter(activity, UITools.Content.BRAND_PAGE, scroller.catalogItems, null) {
                    // The report includes the product's 1-based place in this scroller, "/b"
                    // followed by index, and the 1-based place of this scroller among all
                    // scrollers. For example, the second product of the first scroller with index
                    // 3 reports 2, "/b3" and 1.
                    override fun onItemClick(position: Int, track: Boolean) {
                        val prodPosition = scroller.catalogItems?.get(position)
                        if (prodPosition != null) {
                            val scrollerPosition = items?.filterIsInstance<ContentData.Scroller>()?.indexOf(scroller) ?: 0
                            AnalyticsTracker.trackProductClick(tab?.tabName ?: "", prodPosition, position + 1, brandName
                                    ?: "", 0, "/b" + index, scrollerPosition + 1)
                        }
                        // The click was already tracked above.
                        super.onItemClick(position, false)
                    }
                }

                // The title always shows the brand name, and the sponsored and view-all labels are
                // always hidden.
                title.text = brandName
                sponsored.visibility = View.GONE
                viewAll.visibility = View.GONE
            }
        }
    }

    inner class HeaderViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_header, parent, false)) {
        private val text: TextView = itemView.findViewById(ViewIds.headerText)
        private val image: ImageView = itemView.findViewById(ViewIds.headerImage)

        /**
         * The header text view is always hidden. The header value is loaded as an image, and a
         * null value becomes an empty string.
         */
        override fun bind(position: Int) {
            (items?.get(position) as ContentData.Header?)?.let { header ->
                text.visibility = View.GONE
                UITools.load(activity, header.header ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
            }
        }
    }

    inner class PhotoGalleryViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_photo_gallery, parent, false)) {
        private val image1 = itemView.findViewById<ImageView>(ViewIds.galleryImage1)
        private val image2 = itemView.findViewById<ImageView>(ViewIds.galleryImage2)
        private val image3 = itemView.findViewById<ImageView>(ViewIds.galleryImage3)

        /**
         * The layout constant picks which image views are used: one across uses image3 only, two
         * across uses image1 and image2, and two-then-one uses all three. An unknown layout hides
         * all three. When imageUrls is null or empty, nothing is touched. getOrNull keeps a short
         * list from throwing.
         */
        override fun bind(position: Int) {
            (items?.get(position) as ContentData.PhotoGallery?)?.let { photoGallery ->
                if (photoGallery.imageUrls != null && photoGallery.imageUrls?.isNotEmpty() == true) {
                    when (photoGallery.layout) {
                        ContentData.PHOTO_GALLERY_ONE_ACROSS -> {
                            image1?.visibility = View.GONE
                            image2?.visibility = View.GONE
                            UITools.load(activity, photoGallery.imageUrls?.getOrNull(0) ?: "", image3, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                        }
                        ContentData.PHOTO_GALLERY_TWO_ACROSS -> {
                            UITools.load(activity, photoGallery.imageUrls?.getOrNull(0) ?: "", image1, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                            UITools.load(activity, photoGallery.imageUrls?.getOrNull(1) ?: "", image2, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                            image3?.visibility = View.GONE
                        }
                        ContentData.PHOTO_GALLERY_TWO_ACROSS_ONE_ACROSS -> {
                            UITools.load(activity, photoGallery.imageUrls?.getOrNull(0) ?: "", image1, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                            UITools.load(activity, photoGallery.imageUrls?.getOrNull(1) ?: "", image2, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                            UITools.load(activity, photoGallery.imageUrls?.getOrNull(2) ?: "", image3, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                        }
                        else -> {
                            image1?.visibility = View.GONE
                            image2?.visibility = View.GONE
                            image3?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    inner class FeaturedProductViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_featured_product, parent, false)), View.OnClickListener {
        private val image: ImageView? = itemView.findViewById(ViewIds.featuredProductImage)
        private val title: TextView? = itemView.findViewById(ViewIds.featuredProductTitle)
        private val subtitle: TextView? = itemView.findViewById(ViewIds.featuredProductSubtitle)
        private val description: TextView? = itemView.findViewById(ViewIds.featuredProductDescription)
        private val price: TextView? = itemView.findViewById(ViewIds.featuredProductPrice)
        private val size: TextView? = itemView.findViewById(ViewIds.featuredProductSize)
        private val unavailableText: TextView? = itemView.findViewById(ViewIds.featuredProductUnavailable)
        private val button: TextView? = itemView.findViewById<Button>(ViewIds.featuredProductButton)
        private val container: View? = itemView.findViewById<ConstraintLayout>(ViewIds.featuredProductContainer)
        private val divider: View? = itemView.findViewById<ConstraintLayout>(ViewIds.featuredProductDivider)

        /**
         * The status comes from the attached catalog item, and a missing item counts as UNKNOWN.
         * Each branch sets the container and divider visibility, so a recycled holder does not
         * keep the layout of a different status.
         */
        override fun bind(position: Int) {
            (items?.get(position) as ContentData.FeaturedProduct?)?.let { featuredProduct ->
                val displayStatus = featuredProduct.catalogItem?.displayStatus ?: CatalogItem.DisplayStatus.UNKNOWN
                val displayVariant = featuredProduct.catalogItem?.displayVariant

                when (displayStatus) {
                    CatalogItem.DisplayStatus.ON_DEMAND_AVAILABLE,
                    CatalogItem.DisplayStatus.SCHEDULED_AVAILABLE,
                    CatalogItem.DisplayStatus.SHIPPING_AVAILABLE -> {
                        UITools.load(activity, "https://${displayVariant?.imageUrl}", image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE)
                        title?.text = featuredProduct.catalogItem?.name
                        subtitle?.text = featuredProduct.subtitle
                        // The section's own description takes precedence over the product's
                        // description.
                        description?.text = featuredProduct.description ?: featuredProduct.catalogItem?.description
                        price?.text = featuredProduct.catalogItem?.displayPrice
                        size?.text = featuredProduct.catalogItem?.displaySize
                        button?.text = displayStatus.text
                        button?.setOnClickListener(this)

                        divider?.visibility = View.GONE
                        price?.visibility = View.VISIBLE
                        size?.visibility = View.VISIBLE
                        button?.visibility = View.VISIBLE
                        unavailableText?.visibility = View.GONE
                        container?.visibility = View.VISIBLE
                    }
                    // Unavailable products use the item's image and show the unavailable text in
                    // place of price, size and button.
                    CatalogItem.DisplayStatus.UNAVAILABLE -> {
                        UITools.load(activity, "https://${featuredProduct.catalogItem?.imageUrl}", image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE)
                        title?.text = featuredProduct.catalogItem?.name
                        subtitle?.text = featuredProduct.subtitle
                        description?.text = featuredProduct.description ?: featuredProduct.catalogItem?.description

                        divider?.visibility = View.GONE
                        price?.visibility = View.GONE
                        size?.visibility = View.GONE
                        button?.visibility = View.GONE
                        unavailableText?.visibility = View.VISIBLE
                        container?.visibility = View.VISIBLE
                    }
                    // No product data: only a white divider is shown, and the card container is
                    // hidden.
                    CatalogItem.DisplayStatus.UNKNOWN -> {
                        activity?.let { divider?.setBackgroundColor(ContextCompat.getColor(it, R.color.white)) }
                        divider?.visibility = View.VISIBLE
                        container?.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Reads the section at the holder's current adapter position. Nothing happens unless both
         * a catalog item and an activity are present. The click opens the product page and records
         * the featured-product click with index and the product id.
         */
        override fun onClick(view: View) {
            val featuredProduct = items?.get(adapterPosition) as ContentData.FeaturedProduct?
            val catalogItem = featuredProduct?.catalogItem
            if (catalogItem != null && activity != null) {
                val variant = catalogItem.displayVariant
                activity.openProductPage(catalogItem.catalogItemId, catalogItem.name, variants = null, variantId = variant?.variantId
                        ?: -1, displayPrice = variant?.displayPrice ?: "")
                AnalyticsTracker.trackFeaturedProductClick(activity, tab?.tabName ?: "", index, catalogItem.catalogItemId)
            }
        }
    }

    /**
     * youTubePlayer and listener are public so that onViewRecycled can clear them. An image
     * section hides the video and drops both references. A video section hides the image, shows
     * the video view and passes a new listener to j on each bind.
     */
    inner class FeaturedContentViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_featured_content, parent, false)) {
        var youTubePlayer: e.n.a.i.a.e_2? = null
        var listener: e.n.a.i.a.g.a? = null

        private val image: ImageView = itemView.findViewById(ViewIds.featuredContentImage)
        private val video: YouTubePlayerView = itemView.findViewById(ViewIds.featuredContentVideo)
        private val title: TextView = itemView.findViewById(ViewIds.featuredContentTitle)
        private val body: TextView = itemView.findViewById(ViewIds.featuredContentBody)

        override fun bind(position: Int) {
            (items?.get(position) as ContentData.FeaturedContent?)?.let { featuredContent ->
                if (featuredContent.type == ContentData.FEATURED_CONTENT_IMAGE) {
                    video.visibility = View.GONE
                    UITools.load(activity, featuredContent.imageUrl
                            ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                    if (youTubePlayer != null) {
                        youTubePlayer = null
                    }
                    if (listener != null) {
                        listener = null
                    }
                } else if (featuredContent.type == ContentData.FEATURED_CONTENT_VIDEO) {
                    image.visibility = View.GONE
                    video.visibility = View.VISIBLE

                    listener = FeaturedContentPlayerListener(featuredContent, this)
                    video.j(listener!!)
                }

                title.text = featuredContent.mainCopy
                body.text = featuredContent.subCopy
            }
        }

        /**
         * g sends a video-play event only when an activity exists and the state is PLAYING. h
         * stores the player on the holder and, when videoId is not empty, calls e with it and 0f.
         */
        inner class FeaturedContentPlayerListener(private val featuredContent: ContentData.FeaturedContent,
                                                  private val holder: FeaturedContentViewHolder) : e.n.a.i.a.g.a() {
            override fun g(youTubePlayer: e.n.a.i.a.e_2, state: e.n.a.i.a.d_2) {
                if (activity != null && state == e.n.a.i.a.d_2.PLAYING) {
                    AnalyticsTracker.trackVideoPlay(activity, tab?.tabName ?: "", index, featuredContent.videoId
                            ?: "")
                }
            }

            override fun h(youTubePlayer: e.n.a.i.a.e_2) {
                holder.youTubePlayer = youTubePlayer
                if (featuredContent.videoId?.isNotEmpty() == true) {
                    youTubePlayer.e(featuredContent.videoId ?: "", 0f)
                }
            }
        }

        fun getVideoView(): YouTubePlayerView {
            return video
        }
    }

    /**
     * The expanded state lives on the Recipe item and not in the holder, so it survives recycling.
     * onClick flips it and notifies the row, and the rebind applies the new state through
     * updateExpanded.
     */
    inner class RecipeViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_recipe, parent, false)), View.OnClickListener {
        private val image: ImageView = itemView.findViewById(ViewIds.recipeImage)
        private val title: TextView = itemView.findViewById(ViewIds.recipeTitle)
        private val description: TextView = itemView.findViewById(ViewIds.recipeDescription)
        private val instructions = itemView.findViewById<TextView>(ViewIds.recipeInstructions)
        private val toggleButton: TextView? = itemView.findViewById(ViewIds.recipeToggle)

        private fun updateExpanded(expanded: Boolean) {
            if (expanded) {
                // Expanded rows show the down chevron with the hide label and reveal the
                // instructions; collapsed rows show the up chevron with the show label.
                toggleButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down, 0)
                toggleButton?.text = activity?.getString(R.string.recipe_button_hide)
                instructions?.visibility = View.VISIBLE
            } else {
                toggleButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up, 0)
                toggleButton?.text = activity?.getString(R.string.recipe_button_show)
                instructions?.visibility = View.GONE
            }
        }

        override fun bind(position: Int) {
            (items?.get(position) as ContentData.Recipe?)?.let { recipe ->
                UITools.load(activity, recipe.imageUrl ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                title.text = recipe.name
                description.text = recipe.description
                // Instructions are parsed as compact HTML, with RecipeInstructionsTagHandler
                // handling tags; a null value becomes an empty string.
                instructions.text = HtmlCompat.fromHtml(recipe.instructions ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT, null, RecipeInstructionsTagHandler())

                updateExpanded(recipe.expanded)

                toggleButton?.setOnClickListener(this)
            }
            // Runs after every bind, even when the item is null.
            itemView.clearFocus()
        }

        override fun onClick(view: View) {
            val clickedRecipe = items?.get(adapterPosition) as ContentData.Recipe?
            if (clickedRecipe != null) {
                clickedRecipe.expanded = !clickedRecipe.expanded
                notifyItemChanged(adapterPosition)
                // The analytics call receives the state after the toggle.
                activity?.let { AnalyticsTracker.trackRecipeToggle(it, tab?.tabName ?: "", clickedRecipe.expanded, index, clickedRecipe) }
            }
        }
    }

    inner class BrowseTitleViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_browse_title, parent, false)) {
        private val title: TextView = itemView.findViewById(ViewIds.browseTitle)

        /**
         * Shows the string that addCatalogItems inserted as the browse title.
         */
        override fun bind(position: Int) {
            (items?.get(position) as String?)?.let {
                title.text = it
            }
        }
    }

    inner class ParagraphViewHolder(parent: ViewGroup) : ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_section_paragraph, parent, false)) {
        private val title: TextView = itemView.findViewById(ViewIds.paragraphBody)

        /**
         * For example, body1 "A" and body2 "B" give "A", a blank line, then "B". When body2 is
         * null or empty, only body1 is shown, and a null body1 alone gives empty text.
         */
        override fun bind(position: Int) {
            (items?.get(position) as ContentData.Paragraph?)?.let {
                var paragraph = it.body1

                if (it.body2?.isNotEmpty() == true) {
                    paragraph += "\n\n${it.body2}"
                }

                title.text = paragraph
                        ?: ""
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private val threshold = 10

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (!recyclerView.canScrollVertically(1)) {
                recyclerView.w1()
            }

            // The minimum amount of items to have below your current scroll position
            // before loading more.
            val scrollPosition = (recyclerView.layoutManager as GridLayoutManager?)?.g2() ?: 0
            val itemCount = (recyclerView.layoutManager as GridLayoutManager?)?.Y() ?: 0

            // A load is requested once itemCount is no more than scrollPosition plus threshold.
            // For example, with itemCount 40, a scrollPosition of 30 triggers it and 29 does not.
            // The call also needs a listener and a scrollPosition other than -1. The flag then
            // blocks further requests until addCatalogItems resets it.
            if (!loadingMore) {
                if (itemCount <= scrollPosition + threshold) {
                    if (loadMoreListener != null && scrollPosition != -1) {
                        loadMoreListener?.onLoadMore()
                    }
                    loadingMore = true
                }
            }
        }
    }

    /**
     * Products take one column and every other type takes the full row, with unmatched types also
     * full width. For example, [title, A, B, C, loader] lays out as the title, then A and B side
     * by side, C alone in half a row, and then the loader.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return ItemType.values().firstOrNull { it.ordinal == getItemViewType(position) }?.span
                    ?: SPAN_COUNT
        }
    }

    init {
        // The inherited contentType is passed along when product cells are bound in
        // onBindViewHolder.
        contentType = UITools.Content.BRAND_PAGE
    }
}
