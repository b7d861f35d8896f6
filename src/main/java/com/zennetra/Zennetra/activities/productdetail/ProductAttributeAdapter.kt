/*
 * Binds product attributes to a RecyclerView. The "header" entry uses its own layout with a title
 * and image, "description" shows only its value, and other entries show a title and a value styled
 * by the catalog for this class and key. When fadeLast is set, the final row can be dimmed.
 */
package com.zennetra.Zennetra.activities.productdetail

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.holders.ProductAttributeViewHolder
import com.zennetra.Zennetra.model.ProductAttribute
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.UITools

class ProductAttributeAdapter(
        val context: Context,
        val classId: Int,
        val attributes: List<ProductAttribute>,
        val fadeLast: Boolean = false)
    : RecyclerView.Adapter<ProductAttributeViewHolder>() {

    private val fadeLastAlpha = 0.3f

    override fun getItemCount(): Int {
        return this.attributes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductAttributeViewHolder {
        // Type 0 comes from getItemViewType for the "header" key; every other key, "description"
        // included, gets the row layout.
        when (viewType) {
            0 -> { // header
                val headerView = LayoutInflater.from(parent.context).inflate(R.layout.product_attribute_header, parent, false)
                return ProductAttributeViewHolder(headerView)
            }
            else -> {
                val attributeView = LayoutInflater.from(parent.context).inflate(R.layout.product_attribute_row, parent, false)
                return ProductAttributeViewHolder(attributeView)
            }
        }
    }

    override fun onBindViewHolder(holder: ProductAttributeViewHolder, position: Int) {
        val attribute = this.attributes[position]
        when (attribute.key) {
            "header" -> {
                holder.title.text = attribute.title
                UITools.load(context, attribute.value, holder.image,
                        UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.MEDIUM, R.drawable.ic_v4_placeholder_beer)
            }
            "description" -> {
                holder.title.visibility = View.GONE
                // value is nullable on the holder, so a layout without that view skips setting
                // text.
                holder.value?.text = attribute.value
            }
            else -> {
                // Title visibility is restored here because a recycled holder may have been hidden
                // by a description row.
                holder.title.visibility = View.VISIBLE
                // Falls back to the raw key when the attribute has no title.
                holder.title.text = attribute.title ?: attribute.key

                // Only the "percent" style is special-cased, passing the value into a string
                // resource; any other style shows the value unchanged.
                when (CatalogTools.getProductAttributeStyle(this.classId, attribute.key)) {
                    "percent" -> {
                        holder.value?.text = context.getString(R.string.product_attributes_price, attribute.value)
                    }
                    else -> {
                        holder.value?.text = attribute.value
                    }
                }
            }
        }

        // With 5 attributes and fadeLast true, only position 4 gets 0.3 alpha; the else branch
        // resets opacity because recycled holders may keep an earlier alpha.
        if (this.fadeLast && position == this.attributes.size - 1) {
            holder.layout.alpha = fadeLastAlpha
        } else {
            holder.layout.alpha = 1f
        }
    }

    override fun getItemViewType(position: Int): Int {
        val attribute = this.attributes[position]
        return when (attribute.key) {
            "header" -> 0
            else -> 1
        }
    }

}
