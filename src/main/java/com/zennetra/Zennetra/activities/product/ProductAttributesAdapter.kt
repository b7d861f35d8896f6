/*
 * Binds a list of product attributes to rows, choosing the row layout by each attribute's key. A
 * "header" attribute gets view type 0, the product_header layout, a title and an image loaded from
 * its value. A "description" attribute shows only its value. Every other key shows a title and a
 * value, formatted as a percentage when CatalogTools reports that style for the store;
 * category_type and region become clickable links while the explorable_product_details experiment
 * is available. When fadeLast is set, the last row is drawn partly transparent.
 */
package com.zennetra.Zennetra.activities.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.browse.TitledItemViewHolder
import com.zennetra.Zennetra.model.ProductAttribute
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.ZennetraLabs
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.UITools

class ProductAttributesAdapter(
        val activity: BaseActivity,
        private val storeId: Int,
        private val attributes: List<ProductAttribute>,
        private val fadeLast: Boolean = false
) : RecyclerView.Adapter<ProductAttributesAdapter.AttributeViewHolder>() {

    /**
     * Alpha for the last row when fadeLast is set; every other row is reset to fully opaque.
     */
    private val fadeAlpha = 0.3F

    /**
     * value, valueLink and image are nullable because the same holder wraps both layouts, and a
     * lookup that finds no view yields null.
     */
    class AttributeViewHolder(v: View) : TitledItemViewHolder(v) {
        val layout: View = v.findViewById(R.id.product_attribute_layout)
        val title: TextView = v.findViewById(R.id.product_attribute_title)
        val value: TextView? = v.findViewById(R.id.product_attribute_value)
        val valueLink: TextView? = v.findViewById(R.id.product_attribute_value_link)
        val image: ImageView? = v.findViewById(R.id.product_attribute_image)
    }

    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        val attribute = attributes[position]
        when (attribute.key) {
            "header" -> {
                holder.title.text = attribute.title
                // A null value becomes an empty string, and the placeholder drawable is used in
                // its place.
                UITools.load(activity,
                        attribute.value ?: "",
                        holder.image,
                        UITools.ImgixLocation.PRODUCT,
                        UITools.ImgixSize.MEDIUM,
                        R.drawable.ic_placeholder_beer)
            }
            "description" -> {
                // Rows are recycled, so each branch sets the visibility of the title, value and
                // link views itself.
                holder.title.visibility = View.GONE
                holder.value?.visibility = View.VISIBLE
                holder.valueLink?.visibility = View.GONE
                holder.value?.text = attribute.value
            }
            else -> {
                holder.title.visibility = View.VISIBLE
                // A missing title falls back to the attribute key.
                holder.title.text = attribute.title ?: attribute.key
                // Only category_type and region become links, and only while the experiment is
                // available; other keys take the plain-value branch.
                if (ZennetraLabs.isExperimentAvailable("explorable_product_details") &&
                        ((attribute.key == "category_type" || attribute.key == "region"))) {
                    holder.value?.visibility = View.GONE
                    holder.valueLink?.visibility = View.VISIBLE
                    // The percent style formats the value through the product_attributes_price
                    // string resource.
                    if (CatalogTools.getProductAttributeStyle(storeId, attribute.key) == "percent") {
                        holder.valueLink?.text = activity.getString(R.string.product_attributes_price, attribute.value)
                    } else {
                        holder.valueLink?.text = attribute.value
                    }
                    when (attribute.key) {
                        "category_type" -> {
                            holder.valueLink?.setOnClickListener {
                                // The link searches by the attribute's id as the category id.
                                NavTools.goToLink(activity, "shopapp:///search?cid=${attribute.id}")
                            }
                        }
                        "region" -> {
                            holder.valueLink?.setOnClickListener {
                                // Region links open whatever URL the region object returns.
                                NavTools.goToLink(activity, attribute.region?.getClickUrl())
                            }
                        }
                    }
                } else {
                    holder.value?.visibility = View.VISIBLE
                    holder.valueLink?.visibility = View.GONE
                    if (CatalogTools.getProductAttributeStyle(storeId, attribute.key ?: "") == "percent") {
                        holder.value?.text = activity.getString(R.string.product_attributes_price, attribute.value)
                    } else {
                        holder.value?.text = attribute.value
                    }
                }
            }
        }
        // Recycled rows are reset to full opacity so that only the last position is faded.
        holder.layout.alpha = if (fadeLast && position == attributes.size - 1) fadeAlpha else 1F
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        // Type 0 comes from getItemViewType for the "header" key and inflates the header layout;
        // every other type inflates the attribute row.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.product_header, parent, false)
            return AttributeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.product_attribute_row, parent, false)
            return AttributeViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return attributes.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            attributes[position].key == "header" -> 0
            else -> 1
        }
    }
}
