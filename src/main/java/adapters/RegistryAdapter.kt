/*
 * Shows a registry list of header and product rows inflated from XML layouts. The row's sealed
 * subtype picks the view type, and onBindViewHolder casts the holder to match. Each Product
 * carries its own onClick, which the product holder wires to the row on every bind. The diff
 * treats any two headers as the same row and matches products by catalog item id.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zennetra.Zennetra.R

/**
 * Shows a registry as a [RegistryListItem.Header] followed by its products; tapping a product
 * passes its catalog item id to the item's onClick.
 */
class RegistryAdapter : ListAdapter<RegistryListItem, RecyclerView.ViewHolder>(DIFF) {

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once when the holder is created, not on every bind.
         */
        private val title: TextView = view.findViewById(R.id.registry_list_header_title)
        private val subtitle: TextView = view.findViewById(R.id.registry_list_header_subtitle)

        fun bind(item: RegistryListItem.Header) {
            title.text = item.title
            subtitle.text = item.subtitle
        }
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.registry_list_product_image)
        private val name: TextView = view.findViewById(R.id.registry_list_product_name)

        fun bind(item: RegistryListItem.Product) {
            name.text = item.name
            // The selected state is set on the whole row, so state-dependent drawables in the row
            // layout can reflect it.
            itemView.isSelected = item.isSelected
            if (item.imageUrl.isNotEmpty()) {
                Picasso.get().load(item.imageUrl).into(image)
            } else {
                // Cancelling a load started by an earlier bind keeps it from filling the image
                // after it has been cleared for this item.
                Picasso.get().cancelRequest(image)
                image.setImageDrawable(null)
            }
            // The listener is replaced on each bind, so a recycled row calls the current item's
            // onClick with that item's id.
            itemView.setOnClickListener { item.onClick(item.catalogItemId) }
        }
    }

    /**
     * The when is exhaustive over the sealed class, so a new subtype fails to compile here until
     * it gets a view type.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is RegistryListItem.Header -> TYPE_HEADER
        is RegistryListItem.Product -> TYPE_PRODUCT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than TYPE_HEADER gets a product holder.
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.registry_list_header, parent, false))
        } else {
            ProductViewHolder(inflater.inflate(R.layout.registry_list_product, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because the holder was created for the view type of this same subtype.
        when (val item = getItem(position)) {
            is RegistryListItem.Header -> (holder as HeaderViewHolder).bind(item)
            is RegistryListItem.Product -> (holder as ProductViewHolder).bind(item)
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_PRODUCT = 1

        private val DIFF = object : DiffUtil.ItemCallback<RegistryListItem>() {
            override fun areItemsTheSame(oldItem: RegistryListItem, newItem: RegistryListItem): Boolean =
                when {
                    // Products are matched by catalogItemId. Two headers are always the same row
                    // whatever their titles, and a header never matches a product.
                    oldItem is RegistryListItem.Product && newItem is RegistryListItem.Product ->
                        oldItem.catalogItemId == newItem.catalogItemId
                    else -> oldItem is RegistryListItem.Header && newItem is RegistryListItem.Header
                }

            // Data-class equality includes onClick, so a Product rebuilt with a different lambda
            // object counts as changed and is rebound.
            override fun areContentsTheSame(oldItem: RegistryListItem, newItem: RegistryListItem): Boolean =
                oldItem == newItem
        }
    }
}
