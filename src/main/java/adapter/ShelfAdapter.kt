/*
 * Shows one shelf's product cards in a single horizontal row and fires each card's impression
 * callback the first time its position becomes visible. attachTo installs the layout manager and a
 * scroll listener that walks the visible range. The listener and the adapter share
 * reportedPositions, which records the positions that have already fired. Cards are matched across
 * list updates by tag and rebound only when they are no longer equal.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.util.CatalogDisplayItem
import com.zennetra.Zennetra.util.CatalogViewHolder
import databinding.ProductCardBinding

/**
 * The horizontal product carousel of one shelf ([name]). Each card reports its impression once,
 * the first time it shows on screen.
 */
class ShelfAdapter(val name: String) :
    ListAdapter<CatalogDisplayItem.ProductCardUi, CatalogViewHolder.CatalogItemViewHolder>(DIFF) {

    /**
     * Positions, not items, that have fired. Set.add returns false for a repeat, so scrolling back
     * to position 3 does not report it a second time.
     */
    private val reportedPositions = mutableSetOf<Int>()

    /** Lays the shelf out as a horizontal row and reports impressions as cards come into view. */
    fun attachTo(recyclerView: RecyclerView) {
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // RecyclerView also calls onScrolled with dx and dy of 0 after a layout that
                // changes the visible range, so cards on screen at first are reported without any
                // scroll.
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                // NO_POSITION means nothing is laid out, for example an empty shelf, so there is
                // no range to walk.
                if (first == RecyclerView.NO_POSITION) return
                // Clamping to itemCount - 1 keeps getItem inside the current list. For example,
                // first 2, last 4 and itemCount 4 give the range 2..3.
                for (position in first..minOf(last, itemCount - 1)) {
                    if (reportedPositions.add(position)) getItem(position).onImpression(position)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogViewHolder.CatalogItemViewHolder =
        CatalogViewHolder.CatalogItemViewHolder(
            ProductCardBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            true
        )

    override fun onBindViewHolder(holder: CatalogViewHolder.CatalogItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CatalogDisplayItem.ProductCardUi>() {
            // Same tag means same card, so a changed card is rebound in place rather than removed
            // and inserted.
            override fun areItemsTheSame(oldItem: CatalogDisplayItem.ProductCardUi, newItem: CatalogDisplayItem.ProductCardUi) =
                oldItem.tag == newItem.tag

            override fun areContentsTheSame(oldItem: CatalogDisplayItem.ProductCardUi, newItem: CatalogDisplayItem.ProductCardUi) =
                oldItem == newItem
        }
    }
}
