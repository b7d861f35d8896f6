/*
 * Backs a filter screen's expandable list, where each group is a Facet and each child is one of
 * that facet's options, with a checkbox and a count. The catalog constructor records the original
 * facets for analytics, with a "cid" facet for the top-level category placed first. setData then
 * builds the working list from copies and drops "dt" and "tid" keys. Taps on a child row or
 * checkbox go through clickChild, which updates the selection on the working copies according to
 * the facet type, refreshes the list and reports to AnalyticsHelper. Group taps expand or collapse
 * through the ExpandableListView supplied to the constructor.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.CatalogModel;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.SimpleCategory;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists filter facets as groups and their options as children. Selection state lives in the
 * Facet.Option objects held by mFacets.
 */
public class FacetExpandableListAdapter extends BaseExpandableListAdapter {
    public static final String TAG = FacetExpandableListAdapter.class.getName();

    private Context mContext;

    /**
     * The working list that setData fills; getFacets hands it out directly, so callers see the
     * live selection state.
     */
    private List<Facet> mFacets = new ArrayList<>();
    /**
     * Holds the catalog's facet objects themselves, not the copies that setData makes. It is null
     * when the context-only constructor is used.
     */
    private List<Facet> mOriginalFacets;

    private ExpandableListView mExpandableListView;

    /**
     * Leaves mExpandableListView and mOriginalFacets null, so group taps skip expand and collapse.
     */
    public FacetExpandableListAdapter(Context context) {
        mContext = context;
    }

    public FacetExpandableListAdapter(Context context, CatalogModel catalog, ExpandableListView listView) {
        mContext = context;
        mExpandableListView = listView;
        mOriginalFacets = new ArrayList<>();

        // faceted primary category
        SimpleCategory primaryCategory = catalog.getTopLevelCategory();
        if (primaryCategory != null) {
            // The category id is turned into a string, so id 12 becomes the value "12".
            mOriginalFacets.add(new Facet("cid", primaryCategory.getId() + ""));
        }
        mOriginalFacets.addAll(catalog.facets);

        setData(catalog.facets);
    }

    /**
     * Clears before copying, so a repeated call replaces the previous facets instead of adding to
     * them. Facets for which isExcluded is true are never shown.
     */
    public void setData(List<Facet> data) {
        mFacets.clear();
        for(Facet facet : data) {
            if(!isExcluded(facet)) mFacets.add(new Facet(facet));
        }
    }

    /**
     * Reads checkBox.isChecked() after the widget or the row handler has already toggled it, so
     * the value is the new state. A type other than "multiselect" or "range" changes nothing, but
     * the list still refreshes and analytics are still reported.
     */
    private void clickChild(Facet facet, Facet.Option facetOption, CheckBox checkBox) {
        Log.d(TAG, "facetOption: " + facetOption.getLabel() + " clicked");

        switch(facet.getType()) {
            case "multiselect":
                // Passing false for singleSelect means only the tapped value changes, so several
                // options can be selected at once.
                setSelected(facet.getKey(), facetOption.getValue(), checkBox.isChecked(), false);
                break;
            case "range":
                setSelected(facet.getKey(), facetOption.getMin(), facetOption.getMax(), checkBox.isChecked());
                break;
            case "default":
                Log.d(TAG, "Facet option contains unhandled type");
                break;
            default:
                break;
        }
        notifyDataSetChanged();

        AnalyticsHelper.INSTANCE.gaBrowseFacetOption(mContext, mOriginalFacets, checkBox.isChecked(), facet.getLabel(), facetOption.getLabel());
    }

    /**
     * Applies to every facet with the given key and every option whose value matches. With
     * singleSelect and selected both true, all other options are cleared first.
     */
    private void setSelected(String key, String value, boolean selected, boolean singleSelect) {
        Log.d(TAG, "Setting " + key + ": " + value + " to " + selected);

        for (Facet facet : mFacets) {
            if (facet.getKey().equals(key)) {
                for (Facet.Option facetOption : facet.getOptions()) {
                    if (singleSelect && selected) {
                        facetOption.setSelected(false);
                    }
                    
                    if (facetOption.getValue().equals(value)) {
                        facetOption.setSelected(selected);
                    }
                }
            }
        }
    }

    /**
     * Clears every option of the facet and then sets only the one whose min and max match, so a
     * range facet keeps at most one selection. Checking 25–50 after 0–25 leaves only 25–50
     * selected, and unchecking it leaves none.
     */
    private void setSelected(String key, Double min, Double max, boolean selected) {
        Log.d(TAG, "Setting " + key + " ( " + min + " - " + max + " ) to " + selected);

        for (Facet facet : mFacets) {
            if (facet.getKey().equals(key)) {
                for (Facet.Option facetOption : facet.getOptions()) {
                    facetOption.setSelected(false);

                    if (Tools.equals(min, facetOption.getMin()) && Tools.equals(max, facetOption.getMax())) {
                        facetOption.setSelected(selected);
                    }
                }
            }
        }
    }

    public List<Facet> getFacets() {
        return mFacets;
    }

    /**
     * Returns copies of the facets that are marked sticky.
     */
    public List<Facet> getStickyFacets() {
        // Returns new Facet copies, so callers get separate objects rather than the adapter's own
        // facets.
        ArrayList<Facet> stickyFacets = new ArrayList<>();
        for(Facet facet : mFacets) {
            if(facet.getSticky()) stickyFacets.add(new Facet(facet));
        }

        return stickyFacets;
    }

    public List<Facet> getOriginalFacets() {
        return mOriginalFacets;
    }

    private boolean isExcluded(Facet group) {
        return (group.getKey().equals("dt") || group.getKey().equals("tid"));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFacets.get(groupPosition).getOptions().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are not kept across data
        // changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Facet facet = (Facet) getGroup(groupPosition);
        final Facet.Option facetOption = (Facet.Option) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.facet_list_child, null);
        }

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.facet_child_layout);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.facet_child_title_checkbox);
        TextView textView = (TextView) convertView.findViewById(R.id.facet_child_title_text);
        TextView count = (TextView) convertView.findViewById(R.id.facet_child_count);

        // Recycled rows are reset from the model on each bind. The listeners are also reattached
        // so they capture this row's facet and option.
        checkBox.setChecked(facetOption.getSelected());
        count.setText(mContext.getString(R.string.facet_filter_option_count, facetOption.getCount()));

        // A row tap flips the checkbox before calling clickChild, so both paths hand clickChild
        // the new checked state.
        linearLayout.setOnClickListener(v -> {
            checkBox.setChecked(!checkBox.isChecked());
            clickChild(facet, facetOption, checkBox);
        });

        checkBox.setOnClickListener(v -> clickChild(facet, facetOption, checkBox));

        textView.setVisibility(View.VISIBLE);
        textView.setText(facetOption.getLabel());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFacets.get(groupPosition).getOptions().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFacets.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        try {
            return mFacets.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With no facets, the recycled view, which may be null, is returned as it is.
        if (mFacets.size() == 0) {
            return convertView;
        }

        final Facet facet = (Facet) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.facet_list_group, null);
        }

        convertView.setVisibility(View.VISIBLE);

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.facet_group_layout);
        TextView textView = (TextView) convertView.findViewById(R.id.facet_group_title);
        TextView count = (TextView) convertView.findViewById(R.id.facet_group_count);
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.facet_group_icon);

        // isExpanded is the state at bind time, so the tap toggles it and reports the new state
        // (!isExpanded) to analytics, together with the group's title text.
        linearLayout.setOnClickListener(v -> {
            if (mExpandableListView != null) {
                if (isExpanded) {
                    mExpandableListView.collapseGroup(groupPosition);
                } else {
                    mExpandableListView.expandGroup(groupPosition, true);
                }
            }

            TextView tv = (TextView) v.findViewById(R.id.facet_group_title);
            AnalyticsHelper.INSTANCE.gaBrowseFacetGroup(mContext,mOriginalFacets,!isExpanded,tv.getText().toString());
        });

        // show number of selected facet options in parens (hide if none selected)
        int numSelectedFilters = facet.getSelectedFacetOptions().size();

        textView.setText(facet.getLabel());
        // For example, two selected options give " (2)" after the label; with none, the count is
        // blank.
        if (numSelectedFilters > 0) {
            count.setText(" (" + numSelectedFilters + ")");
        } else {
            count.setText("");
        }

        // rotate chevron to point up/down depending on if group is expanded/collapsed
        groupIcon.setRotation(isExpanded ? 0 : 180);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
