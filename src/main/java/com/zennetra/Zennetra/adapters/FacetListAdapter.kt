/*
 * Binds a list of Facet groups and their options to an ExpandableListView. Each group row shows
 * the facet label, a count of its selected options and an icon rotated by expansion state. Each
 * child row shows a checkbox, a label and a count. Tapping a child row or its checkbox goes
 * through onFacetOptionClicked, which chooses range or value selection by facet type, changes the
 * selected flags on the option objects, calls notifyDataSetChanged so rows rebind, and reports the
 * click to AnalyticsTracker. Group taps expand or collapse the group on listView and are reported
 * too. setFacets copies only the list, so the Facet and option objects stay shared with the
 * caller.
 */
package com.zennetra.Zennetra.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.Facet

/**
 * ExpandableListAdapter for a list of groups (Facets) each with items (Facet items)
 */
class FacetListAdapter(
    val context: Context,
    val listView: ExpandableListView?,
    facets: List<Facet>
) : BaseExpandableListAdapter() {
    /**
     * The setter is private, so the list can only be replaced from inside the adapter, through
     * setFacets.
     */
    var facets: List<Facet> = facets
        private set

    init {
        // Passes the constructor list through setFacets so the adapter holds its own ArrayList
        // copy from the start.
        setFacets(this.facets)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // Returns the option at childPosition; when the group has no option list, a plain Any is
        // returned instead.
        return facets[groupPosition].options?.get(childPosition) ?: Any()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        val facet = getGroup(groupPosition)
        val facetOption = getChild(groupPosition, childPosition) as Facet.Option
        var view = convertView
        // Whenever the inflater service is available a new row is inflated, so convertView is kept
        // only when the lookup yields null.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        if (inflater != null) {
            view = inflater.inflate(R.layout.facet_list_child, null)
        }
        if (view != null) {
            val childLayout = view.findViewById<LinearLayout>(R.id.facet_child_layout)
            val childCheckBox = view.findViewById<CheckBox>(R.id.facet_child_title_checkbox)
            val childTextView = view.findViewById<TextView>(R.id.facet_child_title_text)
            val childCountTextView = view.findViewById<TextView>(R.id.facet_child_count)
            val count = facetOption.count
            val isSelected = facetOption.selected
            val objectName = facetOption.label
            // Checkbox, count and label are written only when all three fields are present;
            // otherwise the inflated layout's defaults stay.
            if (count != null && isSelected != null && objectName != null) {
                childCheckBox.isChecked = isSelected
                childCountTextView.text =
                    context.getString(R.string.facet_filter_option_count, count)
                childTextView.text = objectName
                childTextView.visibility = View.VISIBLE
            }
            // A row tap flips the checkbox before handling, so onFacetOptionClicked reads the new
            // state, just as it does after a direct checkbox tap.
            childLayout.setOnClickListener {
                childCheckBox.isChecked = !childCheckBox.isChecked
                onFacetOptionClicked(facet, facetOption, childCheckBox)
            }
            childCheckBox.setOnClickListener { onFacetOptionClicked(facet, facetOption, childCheckBox) }
        }
        return view ?: View(parent.context)
    }

    /**
     * OnCheckBoxClick
     *
     * @param facet       Parent Facet (CID, Range, etc)
     * @param facetOption Child Facet (Specific item selected)
     * @param checkBox    The checkbox that was clicked
     */
    private fun onFacetOptionClicked(
        facet: Facet,
        facetOption: Facet.Option,
        checkBox: CheckBox
    ) {
        Log.d(TAG, "facetOption: " + facetOption.label + " clicked")
        // Only the literal types "range" and "multiselect" change selection; "default" only logs,
        // and any other type string does nothing here, though the click is still tracked below.
        when (facet.type) {
            "range" -> selectRange(
                facet.key,
                facetOption.min,
                facetOption.max,
                checkBox.isChecked
            )
            "multiselect" -> {
                // For the "cid" key selection is exclusive, so choosing one value clears the
                // others; other multiselect keys let several values stay selected.
                if (facet.key == "cid") {
                    selectValue(facet.key, facetOption.value, checkBox.isChecked, true)
                } else {
                    selectValue(facet.key, facetOption.value, checkBox.isChecked, false)
                }
            }
            "default" -> Log.d(TAG, "Facet option contains unhandled type")
        }
        val label = facet.label
        val childLabel = facetOption.label
        // Runs after the selection change, so the tracker sees the updated facets and the
        // checkbox's new state; both labels are asserted non-null.
        AnalyticsTracker.trackFacetSelected(
            context,
            facets,
            checkBox.isChecked,
            label!!,
            childLabel!!
        )
    }

    /**
     * In every facet whose key matches, the option whose min and max both equal the given bounds
     * takes isSelected and every other option is cleared. For options 0–10 and 10–20, checking
     * 10–20 leaves only it selected, and unchecking it leaves none.
     */
    private fun selectRange(key: String?, min: Double?, max: Double?, isSelected: Boolean) {
        Log.d(TAG, "Setting $key ( $min - $max ) to $isSelected")
        for (f in facets) {
            val facetOptions = f.options
            if (f.key == key && facetOptions != null) {

                //Loop through facet options
                var i = 0
                val isLen = facetOptions.size
                while (i < isLen) {
                    if (min == facetOptions[i]?.min && max == facetOptions[i]?.max) {
                        facetOptions[i]?.selected = isSelected
                    } else {
                        facetOptions[i]?.selected = false
                    }
                    i++
                }
            }
        }
        // Rebinding refreshes the checkboxes and the selected counts shown in the group rows.
        notifyDataSetChanged()
    }

    /**
     * Every option whose value equals the given value takes isSelected, duplicates included.
     * Non-matching options are cleared only when singleton is true and are otherwise left
     * untouched.
     */
    private fun selectValue(key: String?, value: String?, isSelected: Boolean, singleton: Boolean) {
        Log.d(TAG, "Setting $key: $value to $isSelected")
        for (f in facets) {
            val facetOptions = f.options
            if (f.key == key && facetOptions != null) {

                // Loop through facet options. Set to checked if clicked
                for (i in facetOptions.indices) {
                    if (facetOptions[i]?.value == value) {
                        facetOptions[i]?.selected = isSelected
                    } else {
                        if (singleton) {
                            facetOptions[i]?.selected = false
                        }
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A facet without an option list shows no children.
        return facets[groupPosition].options?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Facet {
        return facets[groupPosition]
    }

    override fun getGroupCount(): Int {
        return facets.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var view = convertView
        // With no facets there is nothing to bind, so convertView or an empty View is returned.
        if (facets.isEmpty()) {
            return view ?: View(parent.context)
        }
        val facet = getGroup(groupPosition)
        if (view == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.facet_list_group, null)
        }
        if (view != null) {
            view.visibility = View.VISIBLE
            val groupLayout = view.findViewById<LinearLayout>(R.id.facet_group_layout)
            val groupTextView = view.findViewById<TextView>(R.id.facet_group_title)
            val groupCountTextView = view.findViewById<TextView>(R.id.facet_group_count)
            val groupLocationImage = view.findViewById<ImageView>(R.id.facet_group_icon)
            // isExpanded is the value captured when this row was bound, and the tap toggles from
            // that state.
            groupLayout.setOnClickListener { v ->
                if (listView != null) {
                    if (isExpanded) {
                        listView.collapseGroup(groupPosition)
                    } else {
                        listView.expandGroup(groupPosition, true)
                    }
                }

                //TRACKING
                val title = v.findViewById<TextView>(R.id.facet_group_title)
                // Reports the state the group is moving to, with the title read from the tapped
                // row.
                AnalyticsTracker
                    .trackFacetDrawer(context, facets, !isExpanded, title.text.toString())
            }
            val facetOptions = facet.selectedFacetOptions
            // The count is shown in brackets, e.g. " (2)" for two selected options, and cleared
            // when none are selected.
            val selectedCount = facetOptions.size
            groupTextView.text = facet.label
            if (selectedCount > 0) {
                groupCountTextView.text = " ($selectedCount)"
            } else {
                groupCountTextView.text = ""
            }
            // The icon is at 0° when expanded and turned to 180° when collapsed.
            groupLocationImage.rotation = if (isExpanded) 0f else 180f
        }
        return view ?: View(parent.context)
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    fun setFacets(facets: List<Facet>) {
        // Stores a copy so later changes to the caller's list do not change the group count
        // without a notify.
        this.facets = ArrayList(facets)
        notifyDataSetChanged()
    }

    companion object {
        private val TAG = FacetListAdapter::class.java.name
    }
}
