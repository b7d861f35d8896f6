/*
 * Shows each Pill's label in a card inside a RecyclerView. Tapping a card opens the pill's
 * clickUrl through the owning fragment and, when a facetId is set, records the tap with the screen
 * name derived from content. updatePills sets the facetId and a copy of the pill list together and
 * then rebinds every row, so the tracked facetId always belongs to the current batch.
 */
package com.zennetra.Zennetra.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.Pill
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import java.util.ArrayList

class PillAdapter(val activity: MainActivity, val fragment: BaseFragment, val content: UITools.Content) : RecyclerView.Adapter<PillAdapter.PillViewHolder>()  {

    /**
     * Stays null until updatePills sets it; while it is null, taps still open links but are not
     * tracked.
     */
    var facetId: Int? = null
        private set
    var pills: List<Pill> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PillViewHolder {
        val context = parent.context
        val layoutIdForListItem = R.layout.facet_link_row
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(layoutIdForListItem, parent, false)
        return PillViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (Tools.notEmpty(pills)) pills.size else 0
    }

    override fun onBindViewHolder(holder: PillViewHolder, position: Int) {
        val pill = pills[position]
        // A missing label shows as empty text.
        holder.title.text = pill.label ?: ""
    }

    fun updatePills(facetId: Int?, pills: List<Pill>) {
        this.facetId = facetId
        this.pills = ArrayList(pills)
        notifyDataSetChanged()
    }

    inner class PillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var card: CardView = itemView.findViewById(R.id.facet_link_card)
        var title: TextView = itemView.findViewById(R.id.facet_link_title)
            private set

        init {
            // Only the card reacts to taps, with the holder itself as the listener.
            card.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION while the item is being removed or the list is
            // mid-update; such taps are ignored.
            val position = adapterPosition
            if (Tools.notEmpty(pills) && position != RecyclerView.NO_POSITION) {
                val pill = pills[position]
                val clickUrl: String? = pill.clickUrl
                // A null or empty URL makes the tap do nothing: no link is opened and nothing is
                // tracked.
                if (clickUrl != null && clickUrl.isNotEmpty()) {
                    fragment.openLink(clickUrl)
                    if (facetId != null) {
                        AnalyticsTracker.trackBrowseCategoryLink(activity, UITools.getScreenName(content), facetId, clickUrl, pill.label ?: "")
                    }
                }
            }
        }
    }
}
