/*
 * Shows one tab's list of delivery time strings in a vertical, divided RecyclerView and tracks
 * which row is selected. The factory stores the times, the tab number, an initial selected
 * position and a show-now flag in the arguments. onCreate copies them into fields, and
 * onCreateView passes those fields to the adapter. The selected position is saved with the
 * instance state and pushed back into the adapter on restore. Row picks from the adapter are
 * forwarded to the host activity along with this fragment's tab number.
 */
package com.zennetra.Zennetra.activities.checkout.schedule;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zennetra.Zennetra.R;

import java.util.ArrayList;

public class DeliveryTimesFragment extends Fragment {

    private ArrayList<String> mTimes;
    /**
     * -1 means no row is selected; resetSelection returns to this value.
     */
    private int mSelectedPosition = -1;
    private int mTabNumber;
    private int mSeletedTab;
    private static final String TAB_NUMBER = "tab_number";
    private static final String DEFAULT_SELECTION = "default_selection";
    private static final String BUCKETS = "buckets";
    private static final String SHOW_NOW_LABEL = "show_now_label";
    private static final String SELECTED_POSITION = "selected_position";
    private v4_TimeBucketAdapter mTimeBucketAdapter;
    private int mDefaultSelection;

    private boolean mShowNowLabel = false;

    private LinearLayout mGiftingOptionsLayout;
    private CheckBox mGiftingCheckbox;

    public DeliveryTimesFragment() {
    }

    /**
     * deleveryTabToSelect is stored under DEFAULT_SELECTION and becomes the initially selected row
     * position, not a tab index.
     */
    public static DeliveryTimesFragment newInstance(ArrayList<String> times, int tabNumber, int deleveryTabToSelect, boolean canShowNowLabel) {
        DeliveryTimesFragment fragment = new DeliveryTimesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(BUCKETS, times);
        args.putInt(TAB_NUMBER, tabNumber);
        args.putInt(DEFAULT_SELECTION, deleveryTabToSelect);
        args.putBoolean(SHOW_NOW_LABEL, canShowNowLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v4_delivery_times_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.time_bucket_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Relies on onCreate having already filled the fields from the arguments. Fields absent
        // from the arguments keep their declared defaults.
        mTimeBucketAdapter = new v4_TimeBucketAdapter(getContext(), mTimes, mSelectedPosition, mSeletedTab, this, mShowNowLabel, mTabNumber);
        recyclerView.setAdapter(mTimeBucketAdapter);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments must hold a bucket list, because copying a null list throws. The copy
            // keeps later changes to the caller's list out of this fragment.
            mTimes = new ArrayList<>(getArguments().getStringArrayList(BUCKETS));
            mTabNumber = getArguments().getInt(TAB_NUMBER);
            mSelectedPosition = getArguments().getInt(DEFAULT_SELECTION);
            mShowNowLabel = getArguments().getBoolean(SHOW_NOW_LABEL, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_POSITION, mSelectedPosition);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onCreateView, so the adapter already exists and can take the
            // restored position.
            mSelectedPosition = savedInstanceState.getInt(SELECTED_POSITION);
            mTimeBucketAdapter.setSelectedBucketPosition(mSelectedPosition);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    /**
     * The host must be a v4_ScheduleDeliveryActivity or the cast fails. The tab number tells the
     * activity which tab's list the position belongs to.
     */
    public void timeSelected(int position) {
        ((v4_ScheduleDeliveryActivity) getActivity()).timeSelected(mTabNumber, position);
    }

    /**
     * Uses the adapter, so call this only after the view has been created.
     */
    public void resetSelection() {
        mSelectedPosition = -1;
        mTimeBucketAdapter.resetSelection();
    }
}
