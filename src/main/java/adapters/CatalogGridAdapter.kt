/*
 * Renders the catalog screen as a two-column grid of sealed CatalogDisplayItem rows. Each row is
 * mapped to a view type, then to a holder built from its view binding, then bound by casting to
 * that holder. attachTo sets a span lookup so product cards share a row in pairs and every other
 * row spans both columns. The same method adds a scroll listener that asks for the next page when
 * the final row is the progress row. updateItems is the entry point for new rows and records which
 * screen they belong to.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.util.CatalogDisplayItem
import com.zennetra.Zennetra.util.CatalogViewHolder
import databinding.BannerItemBinding
import databinding.LoadingErrorBinding
import databinding.LoadingProgressBinding
import databinding.ProductCardBinding
import databinding.RegistryHeaderBinding
import databinding.ShelfBinding

/**
 * Two-column catalog grid of [CatalogDisplayItem] rows: product cards take one column, every other
 * row the full width. When the trailing progress row comes into view, [onLoadMore] asks for the
 * next page.
 */
class CatalogGridAdapter(private val onLoadMore: () -> Unit) :
    ListAdapter<CatalogDisplayItem, CatalogViewHolder<*>>(DIFF) {

    /** The screen the current rows were built for. */
    var screenName: String = ""
        /**
         * Only updateItems writes this, in the same call that submits the rows.
         */
        private set

    fun attachTo(recyclerView: RecyclerView) {
        val layoutManager = GridLayoutManager(recyclerView.context, SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Product cards span 1 of 2 columns, and all other rows span 2. For example, header,
            // product, product, shelf lays out as the header, two products side by side, then the
            // shelf.
            override fun getSpanSize(position: Int): Int =
                if (getItemViewType(position) == TYPE_PRODUCT) 1 else SPAN_COUNT
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = layoutManager.findLastVisibleItemPosition()
                // This fires on every scroll callback while the final row is visible and is a
                // LoadingProgressUi, not once per page. A list ending in an error row never
                // triggers it.
                if (last != RecyclerView.NO_POSITION && last == itemCount - 1 &&
                    getItem(last) is CatalogDisplayItem.LoadingProgressUi) {
                    onLoadMore()
                }
            }
        })
    }

    fun updateItems(screenName: String, items: List<CatalogDisplayItem>, onCommitted: (() -> Unit)? = null) {
        this.screenName = screenName
        // submitList may diff off the main thread, so screenName can change before the displayed
        // rows do. The optional callback runs once the new list is committed.
        submitList(items, onCommitted?.let { Runnable(it) })
    }

    /**
     * Each subtype maps to its own view-type constant. A VideoAdViewUI row throws here, so such
     * rows must not be submitted to this adapter.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is CatalogDisplayItem.RegistryHeaderUi -> TYPE_REGISTRY_HEADER
        is CatalogDisplayItem.BannerUi -> TYPE_BANNER
        is CatalogDisplayItem.ShelfUi -> TYPE_SHELF
        is CatalogDisplayItem.ProductCardUi -> TYPE_PRODUCT
        is CatalogDisplayItem.LoadingErrorUi -> TYPE_LOADING_ERROR
        is CatalogDisplayItem.LoadingProgressUi -> TYPE_LOADING_PROGRESS
        is CatalogDisplayItem.VideoAdViewUI -> throw IllegalArgumentException("Video ads are not shown in the catalog grid")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        // The else branch handles TYPE_LOADING_PROGRESS. Product cards get false as their second
        // holder argument, while the shelf carousel passes true.
        return when (viewType) {
            TYPE_REGISTRY_HEADER -> CatalogViewHolder.RegistryHeaderViewHolder(RegistryHeaderBinding.inflate(inflater, parent, false))
            TYPE_BANNER -> CatalogViewHolder.BannerViewHolder(BannerItemBinding.inflate(inflater, parent, false))
            TYPE_SHELF -> CatalogViewHolder.ShelfViewHolder(ShelfBinding.inflate(inflater, parent, false))
            TYPE_PRODUCT -> CatalogViewHolder.CatalogItemViewHolder(ProductCardBinding.inflate(inflater, parent, false), false)
            TYPE_LOADING_ERROR -> CatalogViewHolder.LoadingErrorViewHolder(LoadingErrorBinding.inflate(inflater, parent, false))
            else -> CatalogViewHolder.LoadingProgressViewHolder(LoadingProgressBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: CatalogViewHolder<*>, position: Int) {
        // These casts hold because getItemViewType and onCreateViewHolder pair each row type with
        // its holder. The empty VideoAdViewUI branch keeps the when exhaustive.
        when (val item = getItem(position)) {
            is CatalogDisplayItem.RegistryHeaderUi -> (holder as CatalogViewHolder.RegistryHeaderViewHolder).bind(item)
            is CatalogDisplayItem.BannerUi -> (holder as CatalogViewHolder.BannerViewHolder).bind(item)
            is CatalogDisplayItem.ShelfUi -> (holder as CatalogViewHolder.ShelfViewHolder).bind(item)
            is CatalogDisplayItem.ProductCardUi -> (holder as CatalogViewHolder.CatalogItemViewHolder).bind(item)
            is CatalogDisplayItem.LoadingErrorUi -> (holder as CatalogViewHolder.LoadingErrorViewHolder).bind(item)
            is CatalogDisplayItem.LoadingProgressUi -> (holder as CatalogViewHolder.LoadingProgressViewHolder).bind(item)
            is CatalogDisplayItem.VideoAdViewUI -> {}
        }
    }

    companion object {
        private const val SPAN_COUNT = 2

        private const val TYPE_REGISTRY_HEADER = 0
        private const val TYPE_BANNER = 1
        private const val TYPE_SHELF = 2
        private const val TYPE_PRODUCT = 3
        private const val TYPE_LOADING_ERROR = 4
        private const val TYPE_LOADING_PROGRESS = 5

        private val DIFF = object : DiffUtil.ItemCallback<CatalogDisplayItem>() {
            override fun areItemsTheSame(oldItem: CatalogDisplayItem, newItem: CatalogDisplayItem): Boolean =
                when {
                    // Shelves, banners and products are identified by tag. Any other row matches
                    // any row of the same class, so two LoadingProgressUi rows count as one item,
                    // but a progress row replaced by an error row is a removal plus an insertion.
                    oldItem is CatalogDisplayItem.ShelfUi && newItem is CatalogDisplayItem.ShelfUi -> oldItem.tag == newItem.tag
                    oldItem is CatalogDisplayItem.BannerUi && newItem is CatalogDisplayItem.BannerUi -> oldItem.tag == newItem.tag
                    oldItem is CatalogDisplayItem.ProductCardUi && newItem is CatalogDisplayItem.ProductCardUi -> oldItem.tag == newItem.tag
                    else -> oldItem::class == newItem::class
                }

            // Contents are compared with each subtype's own equals. The annotation silences the
            // lint check on equals for this base type.
            @android.annotation.SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: CatalogDisplayItem, newItem: CatalogDisplayItem): Boolean =
                oldItem == newItem
        }
    }
}
