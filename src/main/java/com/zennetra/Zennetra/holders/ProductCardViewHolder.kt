/*
 * Caches a catalog product card's views and forwards taps to the adapter that created it. The
 * constructor attaches the click listener to the card view. onClick then passes the tapped row's
 * adapter position to click() on whichever of the two supported adapter types is held.
 */
package com.zennetra.Zennetra.holders

import androidx.cardview.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.adapters.BaseCatalogAdapter
import com.zennetra.Zennetra.adapters.CatalogGridProductAdapter
import com.zennetra.Zennetra.adapters.StaticProductAdapter

class ProductCardViewHolder(v: View, adapter: BaseCatalogAdapter): ItemBaseViewHolder(v), View.OnClickListener {

    private val TAG = ProductCardViewHolder::class.java.getName()

    /**
     * Every view is nullable, so a layout without one still binds; callers must null-check each
     * view.
     */
    var cardView: CardView? = v.findViewById(R.id.v4_product_card_view)
    var productLink: TextView? = v.findViewById(R.id.item_link)
    var productBadge: TextView? = v.findViewById(R.id.v4_product_card_badge)
    var dealBadge: ImageView? = v.findViewById(R.id.v4_product_card_deal_badge)
    var favorite: ImageView? = v.findViewById(R.id.v4_product_card_favorite)
    var productImage: ImageView? = v.findViewById(R.id.v4_product_card_image)
    var productName: TextView? = v.findViewById(R.id.v4_product_card_title)
    var productDealPercent: TextView? = v.findViewById(R.id.v4_product_card_deal_percent_text)
    var productPrice: TextView? = v.findViewById(R.id.v4_product_card_price)
    var productSize: TextView? = v.findViewById(R.id.v4_product_card_size)
    var productAvailability: TextView? = v.findViewById(R.id.v4_product_card_availability)
    var adapter: BaseCatalogAdapter? = adapter

    init {
        // Only taps on the card view are handled, so if it is missing, no clicks reach the
        // adapter.
        cardView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Any other BaseCatalogAdapter subclass, or a null adapter, gets no click callback.
        if(adapter is StaticProductAdapter) {
            (adapter as StaticProductAdapter).click(adapterPosition)
        } else if (adapter is CatalogGridProductAdapter) {
            (adapter as CatalogGridProductAdapter).click(adapterPosition)
        }
    }
}
