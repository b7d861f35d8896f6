/*
 * Holds one address row in a RecyclerView and reports a selection when its radio button becomes
 * checked, passing the row's current adapter position to AddressSwitcherAdapter.selectAddress. The
 * adapter can reach the radio through getRadioButton and can re-register this holder as its
 * listener with attachCheckListener.
 */
package com.zennetra.Zennetra.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.zennetra.Zennetra.R

class AddressRowViewHolder(v: View, radioAdapter: AddressSwitcherAdapter) :
        RecyclerView.ViewHolder(v), CompoundButton.OnCheckedChangeListener {
    private val tag = AddressRowViewHolder::class.java.name

    private val addressLayout: LinearLayout = v.findViewById<View>(R.id.address_switcher_address_layout) as LinearLayout
    private val addressRadio: RadioButton = v.findViewById<View>(R.id.address_switcher_address_row_radio) as RadioButton
    private val adapter: AddressSwitcherAdapter

    init {
        addressRadio.setOnCheckedChangeListener(this)
        adapter = radioAdapter
    }

    fun getRadioButton() : RadioButton {
        return addressRadio
    }

    /**
     * Sets this holder back as the radio's check listener, as init does at creation, for use after
     * other code has cleared or replaced it.
     */
    fun attachCheckListener() {
        addressRadio.setOnCheckedChangeListener(this);
    }

    /**
     * Only a change to checked selects; adapterPosition is read when the event fires, so it gives
     * the row's current slot rather than its slot at creation.
     */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            adapter.selectAddress(adapterPosition)
        }
    }
}
