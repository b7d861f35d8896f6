/*
 * Caches an attribute row's views, found once at creation so binding code can reuse them.
 */
package com.zennetra.Zennetra.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zennetra.Zennetra.R

class ProductAttributeViewHolder(v: View) : ItemBaseViewHolder(v) {
    val layout: View = v.findViewById(R.id.product_attribute_layout)
    val title: TextView = v.findViewById(R.id.product_attribute_title)
    /**
     * Nullable because a row's layout may lack this view.
     */
    val value: TextView? = v.findViewById(R.id.product_attribute_value)
    val image: ImageView? = v.findViewById(R.id.product_attribute_image)
}
