/*
 * Shows a list of catalog items in a RecyclerView, opens a product page when one is selected and
 * reports impressions of the visible items as the list scrolls. The constructor wires everything
 * up: init adds the scroll listener, attaches start-gravity snapping unless the content is saved
 * items, and sets this as the recycler's adapter. Each scroll event goes through ScrollListener to
 * trackVisibleItems, which passes the layout manager and the item list to ImpressionTracker. The
 * item list is the caller's ArrayList, so replaceItems changes it in place, and detaching from the
 * recycler removes the scroll listener.
 */
package com.zennetra.Zennetra.adapters

import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.analytics.Impressionable
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.browse.ProductCardViewHolder
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.UITools

// used for displaying a list of products and tracking their impressions while scrolling
class CatalogShelfAdapter(
    val activity: MainActivity,
    private val fragment: BaseFragment,
    private val recycler: RecyclerView,
    private val listName: String,
    val contentType: UITools.Content,
    private val catalogItems : ArrayList<CatalogItem>,
    val itemClickListener : ((selectedVariantId : Int, item : Impressionable) -> Unit)?,
    private val onItemLongClick: ((selectedVariantId : Int, item : Impressionable) -> Unit)?
):  AbstractContentAdapter(){

    private val snapHelper = GravitySnapHelper(Gravity.START, false)
    private val scrollListener = ScrollListener()

    init {
        recycler.addOnScrollListener(scrollListener)
        if(contentType != UITools.Content.SAVED_ITEMS){
            try{
                // A SnapHelper will not attach while the recycler already has a fling listener,
                // for example one left by an earlier adapter, so that listener is cleared first;
                // any failure is only logged, and the list then works without snapping.
                recycler.onFlingListener = null
                snapHelper.attachToRecyclerView(recycler)
            }catch (ex : Exception){
                Log.e(BaseFragment.TAG, ex.toString())
            }
        }
        // The adapter is live as soon as it is constructed, and the layout animation then runs on
        // the first layout of these items.
        recycler.adapter = this
        UITools.runLayoutAnimation(recycler)
    }

    override fun onSelectionChanged(position: Int, selected: Boolean){
        // A position outside the list is ignored. With no display variant, the product page opens
        // with variant id -1 and an empty price.
        catalogItems.getOrNull(position)?.let { item ->
            itemClickListener?.invoke(position, item)
            val defaultVariant = item.displayVariant
            var defaultVariantId = -1
            var variantDisplayPrice = ""
            if (defaultVariant != null) {
                defaultVariantId = defaultVariant.variantId
                variantDisplayPrice = defaultVariant.displayPrice ?: ""
            }
            activity.openProductPage(item.catalogItemId, item.name, item.badges?.firstOrNull()?.label, defaultVariantId, variantDisplayPrice)
        }
    }

    override fun onBindViewHolder(baseHolder: ItemViewHolder, position: Int){
        catalogItems.getOrNull(position)?.let{ catalogItem : CatalogItem ->
            when(contentType){
                // Search history shows simple shelf cards, saved items show a simple grid, and
                // anything else shows full shelf cards; the cast holds because onCreateViewHolder
                // only creates ProductCardViewHolder.
                UITools.Content.SEARCH_BROWSING_HISTORY -> UITools.bindCatalogItem(activity, baseHolder as ProductCardViewHolder, catalogItem, UITools.ViewType.SHELF_SIMPLE,contentType)
                UITools.Content.SAVED_ITEMS -> UITools.bindCatalogItem(activity, baseHolder as ProductCardViewHolder, catalogItem, UITools.ViewType.GRID_SIMPLE,contentType)
                else -> UITools.bindCatalogItem(activity, baseHolder as ProductCardViewHolder, catalogItem, UITools.ViewType.SHELF,contentType)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ProductCardViewHolder(parent, this)
    }

    companion object {
        private val TAG = CatalogShelfAdapter::class.java.name
    }

    fun trackVisibleItems(recyclerView: RecyclerView) {
        recyclerView.layoutManager?.let {
            // Tracking is skipped while the recycler or any of its parents is hidden, so scrolling
            // an off-screen list records no impressions.
            if(recyclerView.isShown) {
                // A blank name falls back to the name derived from the content type.
                val listName = if(listName.isNotBlank()) listName else UITools.getProductListName(contentType)
                ImpressionTracker.trackVisibleImpressions(listName, it, catalogItems, onItemLongClick)
            }
        }
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            trackVisibleItems(recyclerView)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // A new adapter on a reused recycler takes over the impressions; this one stops tracking.
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun getItemCount(): Int {
        return catalogItems.size
    }

    fun replaceItems(newItems: List<CatalogItem>) {
        // catalogItems is the list passed in at construction, so the caller's list changes as
        // well, and the full reset redraws every row.
        catalogItems.clear()
        catalogItems.addAll(newItems)
        notifyDataSetChanged()
    }

}
