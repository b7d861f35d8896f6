/*
 * Holds the views of one store row in the address switcher and turns taps into a selection on the
 * adapter. A tap anywhere on the store layout toggles the radio button, and this holder, acting as
 * the button's check listener, calls adapter.selectPosition with its position when the button
 * becomes checked. clearCheckListener and restoreCheckListener detach and reattach that listener,
 * so the button can be checked in between without reporting a selection.
 */
package com.zennetra.Zennetra.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.customviews.StoreRatingView
import com.zennetra.Zennetra.model.Store

class StoreViewHolder(v: View, private val adapter: AddressSwitcherAdapter2) : RecyclerView.ViewHolder(v), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    val storeLayout: LinearLayout = v.findViewById(R.id.address_switcher_store_layout)
    val radioButton: RadioButton = v.findViewById(R.id.address_switcher_store_row_radio)
    val descriptionLayout : LinearLayout = v.findViewById(R.id.address_switcher_store_description_layout)
    val nameView: TextView = v.findViewById(R.id.address_switcher_store_name)
    val productsMinimumView: TextView = v.findViewById(R.id.address_switcher_store_products_minimum)
    val ratingView: StoreRatingView = v.findViewById(R.id.store_rating_layout)
    var store: Store? = null

    init {
        radioButton.setOnCheckedChangeListener(this)
        storeLayout.setOnClickListener(this)
    }

    fun clearCheckListener() {
        radioButton.setOnCheckedChangeListener(null)
    }

    fun restoreCheckListener() {
        radioButton.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Unchecking reports nothing; only the row that becomes checked tells the adapter.
        if (isChecked) {
            adapter.selectPosition(adapterPosition)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            storeLayout.id -> {
                radioButton.toggle()
            }
        }
    }
}
