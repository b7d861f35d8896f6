/*
 * Holds the views of one store row, each looked up once when the holder is created, so binding
 * code can set them without searching the row again.
 */
package com.zennetra.Zennetra.activities.product

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.customviews.StoreRatingView

class StoreRowViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    @JvmField
    var priceLabel: TextView = v.findViewById(R.id.price_label)
    @JvmField
    var soldByLabel: TextView = v.findViewById(R.id.sold_by_label)
    @JvmField
    var serviceAlertLabel: TextView = v.findViewById(R.id.service_alert_label)
    @JvmField
    var addToCartLabel: TextView = v.findViewById(R.id.add_to_cart_label)
    @JvmField
    var quantityLabel: TextView = v.findViewById(R.id.quantity_to_add)
    @JvmField
    var deliveryFeeMessage: AppCompatTextView = v.findViewById(R.id.delivery_fee_messaging)
    @JvmField
    var savePercentLabel: TextView = v.findViewById(R.id.save_percent_label)
    @JvmField
    var listPriceLabel: TextView = v.findViewById(R.id.list_price_label)
    /**
     * storeRating is the custom StoreRatingView, so this lookup expects that view type in the row
     * layout.
     */
    @JvmField
    var storeRating: StoreRatingView = v.findViewById(R.id.store_rating_layout)
    @JvmField
    var lastCallLabel: TextView = v.findViewById(R.id.last_call)
}
