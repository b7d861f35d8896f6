/*
 * Lays out one product card in a browse list and reports taps on it to the adapter that owns the
 * holder. The constructor inflates the product_card_browse layout and looks up its child views by
 * id once, so binding code can reuse them. Only the container row is given a click listener, and
 * onClick passes the holder's current position, with true, to that adapter's onSelectionChanged.
 * The catalogItemId and categoryPath fields are public and mutable, so code outside this class
 * writes them after binding.
 */
package com.zennetra.Zennetra.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.tabs.ContentPageFragment
import com.zennetra.Zennetra.adapters.AbstractContentAdapter
import com.zennetra.Zennetra.adapters.BrandContentAdapter
import com.zennetra.Zennetra.adapters.BrowseGridAdapter
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter

/**
 * The parent is passed so the inflated root gets layout params that suit the list, and
 * attachToRoot is false because the RecyclerView adds the item view itself.
 */
internal class ProductCardViewHolder(parent: ViewGroup, private val adapter: AbstractContentAdapter) :
    TitledItemViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.product_card_browse,
            parent,
            false
        )
    ), View.OnClickListener {

    /** The bound item's id and category path, set by UITools.bindCatalogItem. */
    var catalogItemId: Int = 0
    /**
     * Null until something sets it, so readers must handle a card with no category path.
     */
    var categoryPath: String? = null

    /**
     * Public so binding code outside the holder can style or fill the row; it is also the only
     * view that reacts to clicks.
     */
    val container: LinearLayout = v.findViewById(R.id.product_card_view)
    private val link: TextView = v.findViewById(R.id.item_link)

    /**
     * These lookups run once per holder, not once per bind, and each id must exist in
     * product_card_browse or the cast fails at construction.
     */
    private val badgeLayout: CardView = v.findViewById(R.id.product_card_badge_layout)
    private val badgeText: TextView = v.findViewById(R.id.product_card_badge_text)
    private val favorite: ImageView = v.findViewById(R.id.product_card_favorite)
    private val image: ImageView = v.findViewById(R.id.product_card_image)
    private val cardTitle: TextView = v.findViewById(R.id.product_card_title)
    private val price: TextView = v.findViewById(R.id.product_card_price)
    private val size: TextView = v.findViewById(R.id.product_card_size)
    private val availability: TextView = v.findViewById(R.id.product_card_availability)
    private val starLayout: LinearLayout = v.findViewById(R.id.star_layout)

    init {

        // The holder is the listener, so every click on the container ends in onClick below.
        container.setOnClickListener(this)
    }

    override fun onClick(view: View?) {

        // Only these four adapter types receive a selection callback; a click under any other
        // AbstractContentAdapter does nothing.
        if (adapter is CatalogShelfAdapter) {
            // bindingAdapterPosition is read when the tap happens, so it gives the item's place at
            // that moment even if the list has shifted since binding.
            adapter.onSelectionChanged(bindingAdapterPosition, true)
        } else if (adapter is BrowseGridAdapter) {
            adapter.onSelectionChanged(bindingAdapterPosition, true)
        } else if (adapter is BrandContentAdapter) {
            adapter.onSelectionChanged(bindingAdapterPosition, true)
        } else if (adapter is ContentPageFragment.ContentAdapter) {
            adapter.onSelectionChanged(bindingAdapterPosition, true)
        }
    }
}
