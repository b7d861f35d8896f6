/*
 * Builds catalog item cards in code and lets taps toggle their selection. Selection is kept
 * outside the items, in selectedIds keyed by catalogItemId, so a new submitList keeps the
 * selection of any item whose id stays. A tap updates the set, publishes its size to
 * selectedCount, rebinds that row to repaint it, then calls onItemClick.
 */
package adapters

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zennetra.Zennetra.model.CatalogItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Catalog item cards of the gifting guide share screens. A tap toggles the item's selection (kept
 * by catalog item id, so it survives submitList) and is reported to [onItemClick];
 * [selectedCountFlow] emits how many items are selected.
 */
class CatalogItemAdapter(
    private val onItemClick: (CatalogItem) -> Unit,
) : ListAdapter<CatalogItem, CatalogItemAdapter.ViewHolder>(DIFF) {

    /**
     * Ids of the selected items; positions would go stale when the list changes.
     */
    private val selectedIds = mutableSetOf<Int>()
    /**
     * StateFlow keeps the latest count and does not re-emit a value equal to the current one.
     */
    private val selectedCount = MutableStateFlow(0)

    /**
     * Exposed as a read-only Flow so only this adapter sets the count.
     */
    fun selectedCountFlow(): Flow<Int> = selectedCount

    class ViewHolder(
        val root: LinearLayout,
        val image: ImageView,
        val name: TextView,
        val price: TextView,
    ) : RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        /**
         * 8dp in pixels. At density 2.0 this is 16px, and the image height padding * 15 is then
         * 240px (120dp).
         */
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val image = ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 15)
        }
        val name = TextView(context)
        val price = TextView(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(image)
            addView(name)
            addView(price)
        }
        return ViewHolder(root, image, name, price)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        holder.price.text = item.displayPrice
        // A null or empty URL clears the image so a recycled holder does not show the previous
        // item's picture.
        if (!item.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(item.imageUrl).into(holder.image)
        } else {
            holder.image.setImageDrawable(null)
        }
        val isSelected = item.catalogItemId in selectedIds
        holder.root.isSelected = isSelected
        holder.root.setBackgroundColor(if (isSelected) SELECTED_COLOR else Color.TRANSPARENT)
        holder.root.setOnClickListener {
            // Toggle: remove returns false when the id was absent, and only then is it added. From
            // {5}, tapping 5 gives {} and count 0, and tapping 7 gives {7} and count 1.
            if (!selectedIds.remove(item.catalogItemId)) {
                selectedIds.add(item.catalogItemId)
            }
            selectedCount.value = selectedIds.size
            // bindingAdapterPosition is the row's current position, and rebinding it repaints the
            // selected background.
            notifyItemChanged(holder.bindingAdapterPosition)
            onItemClick(item)
        }
    }

    companion object {
        /**
         * ARGB int: black at alpha 0x33, so selected cards get a light translucent tint.
         */
        private const val SELECTED_COLOR = 0x33000000

        private val DIFF = object : DiffUtil.ItemCallback<CatalogItem>() {
            // Items are matched by catalogItemId, the same key the selection uses.
            override fun areItemsTheSame(oldItem: CatalogItem, newItem: CatalogItem) =
                oldItem.catalogItemId == newItem.catalogItemId

            override fun areContentsTheSame(oldItem: CatalogItem, newItem: CatalogItem) = oldItem == newItem
        }
    }
}
