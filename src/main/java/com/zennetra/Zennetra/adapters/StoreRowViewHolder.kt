/*
 * Holds one store row for AddressSwitcherAdapter2: a tap anywhere on the row layout toggles its
 * radio, and a change to checked reports the row's position to the adapter's selectPosition.
 * detachCheckListener and attachCheckListener let the adapter set the radio's checked state in
 * code without that change calling selectPosition, provided it detaches before the change and
 * reattaches after it.
 */
package com.zennetra.Zennetra.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.zennetra.Zennetra.R

class StoreRowViewHolder(v: View, adapter: AddressSwitcherAdapter2) : RecyclerView.ViewHolder(v), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private val tag = StoreRowViewHolder::class.java.name
    private val storeLayout: LinearLayout = v.findViewById<View>(R.id.address_switcher_store_all_layout) as LinearLayout
    private val storeRadio: RadioButton = v.findViewById<View>(R.id.address_switcher_store_row_radio) as RadioButton
    private val adapter: AddressSwitcherAdapter2?

    init {
        storeRadio.setOnCheckedChangeListener(this)
        storeLayout.setOnClickListener(this)
        this.adapter = adapter
    }

    fun detachCheckListener() {
        storeRadio.setOnCheckedChangeListener(null)
    }

    fun getStoreRadioButton() : RadioButton {
        return storeRadio
    }

    fun attachCheckListener() {
        storeRadio.setOnCheckedChangeListener(this)
    }


    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Only a change to checked calls the adapter; the ?. skips the call when adapter is
            // null.
            adapter?.selectPosition(adapterPosition)
        }
    }

    override fun onClick(view: View) {
        // RadioButton.toggle does nothing when the radio is already checked, so tapping a checked
        // row fires nothing, while tapping an unchecked row checks it and leads to selectPosition.
        storeRadio.toggle()
    }
}
