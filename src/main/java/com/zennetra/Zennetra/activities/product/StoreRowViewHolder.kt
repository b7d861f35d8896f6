package com.zennetra.Zennetra.activities.product

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.customviews.StoreRatingView

/**
 * Each view is looked up once per holder. An id missing from the inflated layout makes
 * construction throw, since every field is non-null.
 */
class StoreRowViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Exposed as a plain field so Java callers read it without a getter.
     */
    @JvmField
    var priceLabel: TextView = v.findViewById(ResourceIds.price_label)
    @JvmField
    var soldByLabel: TextView = v.findViewById(ResourceIds.sold_by_label)
    @JvmField
    var serviceAlertLabel: TextView = v.findViewById(ResourceIds.service_alert_label)
    @JvmField
    var addToCartLabel: TextView = v.findViewById(ResourceIds.add_to_cart_label)
    @JvmField
    var quantityLabel: TextView = v.findViewById(ResourceIds.quantity_to_add)
    @JvmField
    var deliveryFeeMessage: AppCompatTextView = v.findViewById(ResourceIds.delivery_fee_messaging)
    @JvmField
    var savePercentLabel: TextView = v.findViewById(ResourceIds.save_percent_label)
    @JvmField
    var listPriceLabel: TextView = v.findViewById(ResourceIds.list_price_label)
    @JvmField
    var storeRating: StoreRatingView = v.findViewById(ResourceIds.store_rating_layout)
    @JvmField
    var lastCallLabel: TextView = v.findViewById(ResourceIds.last_call)
}
