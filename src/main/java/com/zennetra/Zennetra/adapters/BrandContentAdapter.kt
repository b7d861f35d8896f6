/*
 * Feeds a two-column RecyclerView grid with a mixed list of brand content sections, one browse
 * title string, catalog product cards and a loading row, choosing each row's view type by matching
 * the item's exact runtime class against ItemViewType. setup must run first: it takes over the
 * item list and installs the grid layout manager with its span lookup, plus the scroll listener
 * when infinite scroll is on. That listener logs impressions and asks OnLoadMoreListener for more
 * near the end, setting loading until addCatalogItems appends the page, adds the title once and
 * moves or drops the LoadingProgress row. Inner holders read items by position and send clicks to
 * MainActivity and AnalyticsTracker.
 */
package com.zennetra.Zennetra.adapters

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
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.activities.main.tabs.BrandPageFragment
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.browse.LoaderHolder
import com.zennetra.Zennetra.browse.ProductCardViewHolder
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.LoadingProgress
import com.zennetra.Zennetra.util.RecipeInstructionsTagHandler
import com.zennetra.Zennetra.util.UITools
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class BrandContentAdapter(val mainActivity: MainActivity?, val fragment: BaseFragment, val listId: Int, private val infiniteScroll: Boolean) : AbstractContentAdapter() {

    /**
     * Ordinals of these entries are the view type ids used by getItemViewType, onCreateViewHolder
     * and spanSizeLookup. Ordinals run FEATURED_PRODUCT 0 through UNKNOWN 9. dataClass is compared
     * by exact class, so a subclass of a listed class, or any class not listed here such as
     * BrandContent.Scroller, maps to UNKNOWN.
     */
    private enum class ItemViewType(val spanSize: Int, val dataClass: Class<*>?) {
        FEATURED_PRODUCT(spanCount, BrandContent.FeaturedProduct::class.java),
        FEATURED_CONTENT(spanCount, BrandContent.FeaturedContent::class.java),
        PHOTO_GALLERY(spanCount, BrandContent.PhotoGallery::class.java),
        RECIPE(spanCount, BrandContent.Recipe::class.java),
        PARAGRAPH(spanCount, BrandContent.Paragraph::class.java),
        HEADER(spanCount, BrandContent.Header::class.java),
        BROWSE_TITLE(spanCount, String::class.java),
        /**
         * The only one-column type: with spanCount 2, product cards pair up two per row while
         * every other type fills a whole row.
         */
        BROWSE_PRODUCT(1, CatalogItem::class.java),
        LOADER(spanCount, LoadingProgress::class.java),
        /**
         * UNKNOWN falls into the else branch of onCreateViewHolder and gets a LoaderHolder, which
         * onBindViewHolder then leaves unbound.
         */
        UNKNOWN(spanCount, null)
    }

    /**
     * Shared by every holder and read by position. It stays null until setup, and setup may keep
     * the caller's own ArrayList, so adds and removals here change that caller's list too.
     */
    private var items: ArrayList<Any>? = null
    private var recyclerView: RecyclerView? = null
    private var listName: String? = null

    /**
     * Stops onLoadMore from firing on every scroll event; the scroll listener sets it and
     * addCatalogItems clears it.
     */
    private var loading: Boolean = false
    /**
     * True once a page arrives with fewer items than the per-page toggle; it decides whether a
     * LoadingProgress row is kept.
     */
    private var lastPage: Boolean = false

    private var loadMoreListener: OnLoadMoreListener? = null

    /**
     * Attached by setup only when infiniteScroll is true, so impression tracking and paging both
     * depend on that flag.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        // Number of rows from the end at which the next page is requested.
        private val visibleThreshold = 10

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // canScrollVertically(1) is false at the end of the content, so any fling still
            // running is stopped there.
            if (!recyclerView.canScrollVertically(1)) {
                // bottom of the list reached
                recyclerView.stopScroll()
            }

            // Runs on every scroll event while the list is shown. Only CatalogItem entries lead to
            // a trackCatalogProducts call, one item per call, with the screen name passed as both
            // source values.
            recyclerView.layoutManager?.let { layoutManager ->
                if (recyclerView.isShown) {
                    val analyticsSource = fragment.screenName
                    ImpressionTracker.trackVisibleImpressions(
                        analyticsSource,
                        layoutManager,
                        items ?: emptyList()
                    ) { index, item ->
                        when (item) {
                            is CatalogItem -> AnalyticsTracker.instance.trackCatalogProducts(
                                App.getInstance(),
                                listOf(item),
                                analyticsSource,
                                analyticsSource,
                                false)
                        }
                    }
                }
            }

            // The position read here is the last visible one. Example: 30 rows with row 20 last
            // visible gives 30 <= 10 + 20, so a load starts; with row 19 last visible, 30 <= 29
            // fails and nothing happens.
            val layoutManager = recyclerView.layoutManager as GridLayoutManager?
            val firstVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
            val visibleItemCount: Int = layoutManager?.itemCount ?: 0
            if (!loading && visibleItemCount <= visibleThreshold + firstVisibleItemPosition) {
                // NO_POSITION (-1) means nothing is laid out yet, so no callback is made. loading
                // is still set to true below and stays true until addCatalogItems runs.
                if (loadMoreListener != null && firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    loadMoreListener?.onLoadMore()
                }

                loading = true
            }
        }
    }

    /**
     * Maps a position's view type id back to its enum entry by ordinal to get the span; an id with
     * no entry takes the full row.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val itemViewType = getItemViewType(position)
            return enumValues<ItemViewType>().firstOrNull { it.ordinal == itemViewType }?.spanSize ?: spanCount
        }
    }

    init {
        // Sets the content kind held by the base adapter; onBindViewHolder passes it on when
        // binding product cards.
        content = UITools.Content.BRAND_PAGE
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    abstract inner class BaseViewHolder(itemView: View) : ItemViewHolder(itemView) {}

    /**
     * Built anew by each setup call, and it always carries this adapter's span lookup. Predictive
     * item animations are turned off.
     */
    private fun createLayoutManager(): GridLayoutManager {
        return object : GridLayoutManager(mainActivity, spanCount) {

            init {
                setSpanSizeLookup(this@BrandContentAdapter.spanSizeLookup)
            }

            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
    }

    /**
     * Expects a CatalogItem at position, since any other non-null item fails the cast. The product
     * page opens whether or not selected is true, but the click is only tracked when selected.
     * With no display variant the page gets variant id -1 and an empty price.
     */
    override fun onSelectionChanged(position: Int, selected: Boolean) {
        val item = (items?.get(position) as CatalogItem?)

        item?.let { ci ->
            val variant = ci.displayVariant

            mainActivity?.openProductPage(ci.catalogItemId,
                    ci.name,
                    null,
                    variant?.variantId ?: -1,
                    variant?.displayPrice ?: "")

            if (selected) {
                AnalyticsTracker.instance.trackCatalogItemClick(
                        App.getInstance(),
                        fragment.screenName,
                        fragment.screenName,
                        ci)
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * A position that cannot be read, such as one past the end, is caught and reported as UNKNOWN.
     * Example: [Header, title String, CatalogItem] gives 5, 6 and 7.
     */
    override fun getItemViewType(position: Int): Int {
        var item: Any? = null

        try {
            item = items?.get(position)
        } catch (e: Exception) {
            // Positions that cannot be read are reported as UNKNOWN
        }

        item?.let { value ->
            return enumValues<ItemViewType>().firstOrNull {
                it.dataClass == value.javaClass
            }?.ordinal ?: ItemViewType.UNKNOWN.ordinal
        }

        return ItemViewType.UNKNOWN.ordinal
    }

    /**
     * An empty page adds nothing but still clears loading. itemCount is the number of products
     * before this page and is used as the analytics offset below. progressItem is the current
     * LoadingProgress index, or -1 when there is none.
     */
    fun addCatalogItems(newCatalogItems: List<CatalogItem>) {
        if (newCatalogItems.isNotEmpty()) {
            val itemCount = items?.count { it is CatalogItem } ?: 0
            val progressItem = items?.indexOfFirst { it is LoadingProgress } ?: -1
            val pagingThreshold = App.getInstance().toggles.catalogItemsPerPage
            // Example: with 20 items per page, a page of 12 marks the last page, while a page of
            // exactly 20 leaves paging on.
            lastPage = newCatalogItems.size < pagingThreshold

            // Only for the first page: the first Scroller item gets its own copy of these products
            // and its row is redrawn.
            if (itemCount == 0) {
                val scrollerIndex = items?.indexOfFirst { it is BrandContent.Scroller } ?: -1
                val scroller = (items?.firstOrNull { it is BrandContent.Scroller }) as BrandContent.Scroller?
                scroller?.let {
                    it.catalogItems = ArrayList(newCatalogItems)

                    if (scrollerIndex != -1) {
                        notifyItemChanged(scrollerIndex)
                    }
                }
            }

            // The browse title is the only String item, so it is added once, at the current end,
            // built from listName, before the products that follow it.
            if (items != null && items?.firstOrNull { it is String } == null) {
                items?.add(App.getInstance().getString(R.string.brand_browse_title, listName))
                notifyItemInserted(items!!.size - 1)
            }

            // When a loader row exists, products go in at its index so the loader stays last.
            // Example: 25 rows with the loader at 24 and 20 new products puts the products at 24
            // to 43 and the loader at 44.
            if (progressItem != -1) {
                items?.addAll(progressItem, newCatalogItems)
                notifyItemRangeInserted(progressItem, newCatalogItems.size)

                if (lastPage) {
                    // The loader index is looked up again because the insert above moved it.
                    val indexToRemove = items?.indexOfFirst{ it is LoadingProgress } ?: -1
                    if (indexToRemove != -1) {
                        items?.removeAt(indexToRemove)
                        notifyItemRemoved(indexToRemove)
                    }
                }
            }
            else {
                // Appended products start at the list's end, after any browse title just added.
                val insertPosition = items?.size ?: 0
                // With no loader row, products are appended. A new LoadingProgress follows them
                // unless this is the last page, and one range insert covers both.
                items?.addAll(newCatalogItems)

                if (!lastPage) {
                    items?.add(LoadingProgress())
                    notifyItemRangeInserted(insertPosition, newCatalogItems.size + 1)
                }
                else {
                    notifyItemRangeInserted(insertPosition, newCatalogItems.size)
                }
            }

            // List positions continue from the products already shown. Example: 20 existing
            // products make this page start at 21.
            AnalyticsTracker.instance.trackListImpression(
                    fragment.screenName,
                    1,
                    fragment.screenName,
                    itemCount + 1,
                    newCatalogItems)
        }

        // Cleared for empty pages too, so the next scroll near the end can ask for more.
        loading = false
    }

    /**
     * Reads the last visible position. Below 100 the list animates to the top, and from 100 on it
     * jumps there; without animateOnNear it always jumps.
     */
    fun scrollToTop(animateOnNear: Boolean) {
        if (animateOnNear) {
            val firstPosition = (recyclerView?.layoutManager as GridLayoutManager?)?.findLastVisibleItemPosition() ?: 0
            if (firstPosition < 100) {
                recyclerView?.smoothScrollToPosition(0)
            }
            else {
                recyclerView?.scrollToPosition(0)
            }
        }
        else {
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * A non-empty list replaces items through a cast, so it must be an ArrayList. A null or empty
     * one keeps the current list, or starts an empty one. clearOnScrollListeners removes every
     * scroll listener on that RecyclerView, not just this adapter's, before the new layout manager
     * and the adapter are set.
     */
    fun setup(recyclerView: RecyclerView?,
              listName: String?,
              items: List<Any>? = null,
              listener: OnLoadMoreListener? = null) {
        this.items = if (items != null && items.isNotEmpty()) {
            items as ArrayList<Any>
        } else {
            this.items ?: ArrayList()
        }
        this.listName = listName
        loadMoreListener = listener
        this.recyclerView = recyclerView

        recyclerView?.clearOnScrollListeners()

        if (infiniteScroll) {
            this.recyclerView?.addOnScrollListener(scrollListener)
        }

        this.recyclerView?.layoutManager = createLayoutManager()
        this.recyclerView?.adapter = this
    }

    /**
     * Holders derived from BaseViewHolder bind themselves. Product cards and loader rows are bound
     * through UITools, and any other holder is left as created.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (holder is BaseViewHolder) {
            holder.bind(position)
        }
        else {
            val itemViewType = getItemViewType(position)

            if (itemViewType == ItemViewType.BROWSE_PRODUCT.ordinal) {
                val item = items?.get(position) as CatalogItem?

                item?.let { ci ->
                    UITools.bindCatalogItem(
                        mainActivity,
                        holder as ProductCardViewHolder,
                            ci,
                        UITools.ViewType.GRID,
                        content)
                }
            }
            else if (itemViewType == ItemViewType.LOADER.ordinal) {
                UITools.bindLoadingProgress(holder as LoaderHolder)
            }
        }
    }

    /**
     * LOADER and UNKNOWN both reach the else branch. Product cards get this adapter as their
     * selection callback, which is how onSelectionChanged is reached.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            ItemViewType.HEADER.ordinal -> HeaderViewHolder(parent)
            ItemViewType.PHOTO_GALLERY.ordinal -> PhotoGalleryViewHolder(parent)
            ItemViewType.FEATURED_PRODUCT.ordinal -> FeaturedProductViewHolder(parent)
            ItemViewType.FEATURED_CONTENT.ordinal -> FeaturedContentViewHolder(parent)
            ItemViewType.RECIPE.ordinal -> RecipeViewHolder(parent)
            ItemViewType.BROWSE_TITLE.ordinal -> BrowseTitleViewHolder(parent)
            ItemViewType.PARAGRAPH.ordinal -> ParagraphViewHolder(parent)
            ItemViewType.BROWSE_PRODUCT.ordinal -> ProductCardViewHolder(parent, this)
            else -> LoaderHolder(parent)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // onViewRecycled releases the player for good, so featured content holders are not pooled.
        recyclerView.recycledViewPool.setMaxRecycledViews(ItemViewType.FEATURED_CONTENT.ordinal, 0)
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        if (holder is FeaturedContentViewHolder) {
            // Detach the listener and release the YouTube player before the holder is dropped
            holder.videoListener?.let {
                holder.playerView.removeYouTubePlayerListener(it)
            }

            holder.playerView.release()

            // Clears the player references to the released player.
            if (holder.youTubePlayer != null) {
                holder.youTubePlayer = null
            }

            if (holder.videoListener != null) {
                holder.videoListener = null
            }
        }
    }

    /**
     * Removes all products and loader rows but keeps the browse title, then unlinks every featured
     * product so it binds with UNKNOWN status behind its overlay. Example: 30 rows down to 10
     * reports rows 0 to 9 as changed and 20 rows removed from index 10.
     */
    fun clearFeaturedProducts() {
        val previousCount = items?.size ?: 0
        items?.removeAll { it is CatalogItem || it is LoadingProgress }
        (items?.filterIsInstance<BrandContent.FeaturedProduct>())?.forEach {
            it.catalogItem = null
        }

        if (previousCount != items?.size) {
            notifyItemRangeChanged(0, items?.size ?: 0)
            notifyItemRangeRemoved(items?.size ?: 0, previousCount - (items?.size ?: 0))
        }
    }

    /**
     * Looks up the featured product by catalogItemId, or by catalogItem's id when no id is given.
     * Passing no catalogItem unlinks the match, so it binds as UNKNOWN. A missing match changes
     * nothing.
     */
    fun updateFeaturedProduct(catalogItem: CatalogItem? = null, catalogItemId: String? = null) {
        val featuredProduct = items?.firstOrNull {
            it is BrandContent.FeaturedProduct && it.catalogItemId == (catalogItemId ?: catalogItem?.catalogItemId)
        } as BrandContent.FeaturedProduct?

        featuredProduct?.let {
            it.catalogItem = catalogItem
            items?.let {
                notifyItemChanged(it.indexOf(featuredProduct))
            }
        }
    }

    /**
     * The header text view is always hidden; the header value is loaded as the image.
     */
    inner class HeaderViewHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_header, parent, false)) {

        val image: ImageView = itemView.findViewById(R.id.content_section_header_image)
        val titleView: TextView = itemView.findViewById(R.id.content_section_header_text)

        override fun bind(position: Int) {
            val header = items?.get(position) as BrandContent.Header?

            header?.let { h ->
                titleView.visibility = View.GONE
                UITools.load(mainActivity, h.header ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
            }
        }
    }

    /**
     * The layout constant picks the image views: one-across shows only the third view, holding the
     * first URL. Two-across uses the first two views, and two-then-one uses all three. Unknown
     * layouts hide all of them, and a gallery with no URLs binds nothing.
     */
    inner class PhotoGalleryViewHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_photo_gallery, parent, false)) {

        val firstImage: ImageView? = itemView.findViewById(R.id.firstImageView)
        val secondImage: ImageView? = itemView.findViewById(R.id.secondImageView)
        val thirdImage: ImageView? = itemView.findViewById(R.id.thirdImageView)

        override fun bind(position: Int) {
            val gallery = items?.get(position) as BrandContent.PhotoGallery?

            gallery?.let { g ->
                if (g.imageUrls != null && g.imageUrls!!.isNotEmpty()) {
                    if (g.layout == BrandContent.PHOTO_GALLERY_ONE_ACROSS) {
                        firstImage?.visibility = View.GONE
                        secondImage?.visibility = View.GONE

                        UITools.load(mainActivity, g.imageUrls?.elementAtOrNull(0) ?: "", thirdImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                    }
                    else if (g.layout == BrandContent.PHOTO_GALLERY_TWO_ACROSS) {
                        UITools.load(mainActivity, g.imageUrls?.elementAtOrNull(0) ?: "", firstImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                        UITools.load(mainActivity, g.imageUrls?.elementAtOrNull(1) ?: "", secondImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                        thirdImage?.visibility = View.GONE
                    }
                    else if (g.layout == BrandContent.PHOTO_GALLERY_TWO_ACROSS_ONE_ACROSS) {
                        UITools.load(mainActivity, g.imageUrls?.elementAtOrNull(0) ?: "", firstImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                        UITools.load(mainActivity, g.imageUrls?.elementAtOrNull(1) ?: "", secondImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                        UITools.load(mainActivity, g.imageUrls?.elementAtOrNull(2) ?: "", thirdImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
                    }
                    else {
                        firstImage?.visibility = View.GONE
                        secondImage?.visibility = View.GONE
                        thirdImage?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * What is shown follows the linked catalog item's display status, and a missing item counts as
     * UNKNOWN. Available statuses show price, size and an action button labelled by the status.
     * UNAVAILABLE hides these and shows the unavailable label. UNKNOWN covers the card with a
     * white overlay and hides the container. Any other status leaves the views as they were.
     */
    inner class FeaturedProductViewHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_featured_product, parent, false)), View.OnClickListener {

        val container: View? = itemView.findViewById<ConstraintLayout>(R.id.container)
        val image: ImageView? = itemView.findViewById(R.id.productImageView)
        val title: TextView? = itemView.findViewById(R.id.productTitleTextView)
        val descriptionView: TextView? = itemView.findViewById(R.id.productDescriptionTextView)
        val subtitleView: TextView? = itemView.findViewById(R.id.subtitleTextView)
        val price: TextView? = itemView.findViewById(R.id.productPriceTextView)
        val sizeView: TextView? = itemView.findViewById(R.id.productSizeTextView)
        val unavailableLabel: TextView? = itemView.findViewById(R.id.unavailableTextView)
        val actionButton: TextView? = itemView.findViewById<Button>(R.id.productActionButton)
        val overlay: View? = itemView.findViewById<ConstraintLayout>(R.id.overlayView)

        override fun bind(position: Int) {
            (items?.get(position) as BrandContent.FeaturedProduct?)?.let {
                val status = it.catalogItem?.displayStatus ?: CatalogItem.DisplayStatus.UNKNOWN
                val variant = it.catalogItem?.displayVariant

                when (status) {
                    CatalogItem.DisplayStatus.ON_DEMAND_AVAILABLE,
                    CatalogItem.DisplayStatus.SCHEDULED_AVAILABLE,
                    CatalogItem.DisplayStatus.SHIPPING_AVAILABLE -> {
                        UITools.load(mainActivity, "https://" + variant?.imageUrl, image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE)

                        title?.text = it.catalogItem?.name
                        subtitleView?.text = it.subtitle
                        descriptionView?.text = it.description ?: it.catalogItem?.description
                        price?.text = it.catalogItem?.displayPrice
                        sizeView?.text = it.catalogItem?.displaySize

                        actionButton?.text = status.text
                        actionButton?.setOnClickListener(this)

                        overlay?.visibility = View.GONE
                        price?.visibility = View.VISIBLE
                        sizeView?.visibility = View.VISIBLE
                        actionButton?.visibility = View.VISIBLE
                        unavailableLabel?.visibility = View.GONE
                        container?.visibility = View.VISIBLE
                    }
                    CatalogItem.DisplayStatus.UNAVAILABLE -> {
                        UITools.load(mainActivity, "https://" + it.catalogItem?.imageUrl, image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE)

                        title?.text = it.catalogItem?.name
                        subtitleView?.text = it.subtitle
                        descriptionView?.text = it.description ?: it.catalogItem?.description

                        overlay?.visibility = View.GONE
                        price?.visibility = View.GONE
                        sizeView?.visibility = View.GONE
                        actionButton?.visibility = View.GONE
                        unavailableLabel?.visibility = View.VISIBLE
                        container?.visibility = View.VISIBLE
                    }
                    CatalogItem.DisplayStatus.UNKNOWN -> {
                        mainActivity?.let { activity ->
                            overlay?.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                        }
                        overlay?.visibility = View.VISIBLE
                        container?.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        }

        /**
         * Reads the item at the holder's current adapter position. It does nothing while no
         * catalog item is linked or without an activity, and otherwise opens the product page and
         * logs the clickthrough with listId.
         */
        override fun onClick(view: View?) {
            (items?.get(bindingAdapterPosition) as BrandContent.FeaturedProduct?)?.let { product ->
                val ci = product.catalogItem
                if (ci != null && mainActivity != null) {
                    val variant = ci.displayVariant
                    mainActivity.openProductPage(ci.catalogItemId,
                        ci.name,
                        null,
                        variant?.variantId ?: -1,
                        variant?.displayPrice ?: "")

                    AnalyticsTracker.instance.trackFeaturedProductClickthrough(
                        mainActivity,
                        fragment.screenName,
                        listId,
                        ci.catalogItemId)
                }
            }
        }
    }

    /**
     * The image type hides the player and drops the player references. The video type hides the
     * image and adds a new listener that stores the player once it is ready. Because the view pool
     * keeps none of these holders, the player is not shared between rows.
     */
    inner class FeaturedContentViewHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_featured_content, parent, false)) {

        var youTubePlayer: YouTubePlayer? = null
        var videoListener: AbstractYouTubePlayerListener? = null
        val image: ImageView = itemView.findViewById(R.id.featuredImageView)
        val playerView: YouTubePlayerView = itemView.findViewById(R.id.playerView)
        val title: TextView = itemView.findViewById(R.id.featuredTitleTextView)
        val subCopyView: TextView = itemView.findViewById(R.id.subCopyTextView)

        override fun bind(position: Int) {
            (items?.get(position) as BrandContent.FeaturedContent?)?.let { f ->
                when (f.type) {
                    BrandContent.FEATURED_CONTENT_IMAGE -> {
                        playerView.visibility = View.GONE
                        UITools.load(mainActivity, f.imageUrl ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)

                        // Drop references to the youtube player
                        if (youTubePlayer != null) {
                            youTubePlayer = null
                        }
                        if (videoListener != null) {
                            videoListener = null
                        }
                    }
                    BrandContent.FEATURED_CONTENT_VIDEO -> {
                        image.visibility = View.GONE
                        playerView.visibility = View.VISIBLE

                        // A new listener is added on every video bind. onViewRecycled removes it,
                        // releases the player and the holder is not reused.
                        videoListener = object : AbstractYouTubePlayerListener() {

                            override fun onReady(youTubePlayer: YouTubePlayer) {
                                this@FeaturedContentViewHolder.youTubePlayer = youTubePlayer
                                // The video is cued at 0 seconds, so it loads without playing; a
                                // null or empty id cues nothing.
                                if ((f.videoId?.length ?: 0) > 0) {
                                    youTubePlayer.cueVideo(f.videoId ?: "", 0f)
                                }
                            }

                            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                                // Every change into PLAYING is tracked, so resuming after a pause
                                // counts again.
                                if (mainActivity != null && state === PlayerConstants.PlayerState.PLAYING) {
                                    AnalyticsTracker.instance.trackVideoClicked(
                                        mainActivity,
                                        fragment.screenName,
                                        listId,
                                        f.videoId ?: "")
                                }
                            }
                        }

                        playerView.addYouTubePlayerListener(videoListener!!)
                    }
                }

                title.text = f.mainCopy
                subCopyView.text = f.subCopy
            }
        }
    }

    /**
     * The expanded flag lives on the Recipe model, so it survives rebinding. A tap flips it and
     * notifyItemChanged rebinds the row, which applies the flag through updateExpanded.
     */
    inner class RecipeViewHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_recipe, parent, false)), View.OnClickListener {

        val image: ImageView = itemView.findViewById(R.id.recipeImageView)
        val title: TextView = itemView.findViewById(R.id.recipeTitleTextView)
        val descriptionView: TextView = itemView.findViewById(R.id.recipeDescriptionTextView)
        val instructionsView: TextView = itemView.findViewById(R.id.instructionsTextView)
        val expandButton: TextView? = itemView.findViewById(R.id.expandButton)

        private fun updateExpanded(expanded: Boolean) {
            if (expanded) {
                expandButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down, 0)
                expandButton?.text = mainActivity?.getString(R.string.recipe_button_hide)
                instructionsView.visibility = View.VISIBLE
            }
            else {
                expandButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up, 0)
                expandButton?.text = mainActivity?.getString(R.string.recipe_button_show)
                instructionsView.visibility = View.GONE
            }
        }

        override fun bind(position: Int) {
            (items?.get(position) as BrandContent.Recipe?)?.let { r ->
                UITools.load(mainActivity, r.imageUrl ?: "", image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)

                title.text = r.name
                descriptionView.text = r.description
                // Instructions are parsed as compact HTML, with no image loader and with
                // RecipeInstructionsTagHandler handling tags the parser does not know.
                instructionsView.text = HtmlCompat.fromHtml(
                    r.instructions ?: "",
                    HtmlCompat.FROM_HTML_MODE_COMPACT,
                    null,
                    RecipeInstructionsTagHandler()
                )

                updateExpanded(r.expanded)
                expandButton?.setOnClickListener(this)
            }

            itemView.clearFocus()
        }

        override fun onClick(v: View?) {
            (items?.get(bindingAdapterPosition) as BrandContent.Recipe?)?.let { r ->
                r.expanded = !r.expanded

                notifyItemChanged(bindingAdapterPosition)

                if (mainActivity != null) {
                    AnalyticsTracker.instance.trackRecipeToggle(
                        mainActivity,
                        fragment.screenName,
                        r.expanded,
                        listId,
                        r
                    )
                }
            }
        }
    }

    inner class BrowseTitleViewHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_browse_title, parent, false)) {

        val title: TextView = itemView.findViewById(R.id.textView)

        override fun bind(position: Int) {
            (items?.get(position) as String?)?.let { s ->
                title.text = s
            }
        }
    }

    /**
     * body2 is added after a blank line only when it is non-empty. Example: a null body1 with
     * body2 "x" gives a blank line followed by x.
     */
    inner class ParagraphViewHolder(parent: ViewGroup): BaseViewHolder(LayoutInflater.from(mainActivity).inflate(R.layout.content_section_paragraph, parent, false)) {

        val title: TextView = itemView.findViewById(R.id.paragraphTextView)

        override fun bind(position: Int) {
            (items?.get(position) as BrandContent.Paragraph?)?.let { p ->
                var text = p.body1 ?: ""

                if ((p.body2?.length ?: 0) > 0) {
                    text += "\n\n" + p.body2
                }

                title.text = text
            }
        }
    }

    /**
     * spanCount backs both the grid column count and the full-row span of every type except
     * BROWSE_PRODUCT, so changing SPAN_COUNT changes both.
     */
    companion object {

        private const val SPAN_COUNT = 2

        val spanCount: Int
            get() = SPAN_COUNT
    }
}
