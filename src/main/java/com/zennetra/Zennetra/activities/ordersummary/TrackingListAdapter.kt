/*
 * Binds each Shipment to a row that shows a one-based package label and the shipment's tracking
 * codes, and turns row taps into TokenEvents on the given bus. onBindViewHolder copies the
 * shipment's URL into the holder's mutable trackingUrl, so a recycled holder posts the URL of
 * whichever shipment it is bound to now.
 */
package com.zennetra.Zennetra.activities.ordersummary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.events.TokenEvent
import com.zennetra.Zennetra.model.Shipment
import com.squareup.otto.Bus

class TrackingListAdapter constructor(
    private val context: Context,
    private val shipments: ArrayList<Shipment>,
    private val bus: Bus
) : RecyclerView.Adapter<TrackingListAdapter.TrackingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tracking_list_cell, parent, false)
        return TrackingViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrackingViewHolder, position: Int) {
        val shipment = shipments[position]
        // The label number is position + 1, so the first row reads as package 1 in the format
        // string.
        holder.packageLabel.text = context.resources.getString(R.string.tracking_list_package_label, (position + 1))
        // The codes are joined with the default ", " separator, and a null code list shows as
        // empty text.
        holder.trackingUrlView.text = shipment.trackingCodes?.joinToString() ?: ""
        holder.trackingUrl = shipment.trackingUrl
    }

    override fun getItemCount(): Int {
        return shipments.size
    }

    inner class TrackingViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val packageLabel: TextView = itemView.findViewById(R.id.package_label)
        val trackingUrlView: TextView = itemView.findViewById(R.id.tracking_url)
        private val cellLayout: LinearLayout = itemView.findViewById(R.id.tracking_cell)
        /**
         * Replaced on every bind, and may become null when a shipment has no URL; the activity's
         * handler treats that case like an empty URL.
         */
        var trackingUrl: String? = ""

        init {
            cellLayout.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            bus.post(TokenEvent(trackingUrl))
        }
    }
}
