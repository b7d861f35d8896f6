/*
 * Shows the Now tab's store list. onCreateView inflates the list and creates a NowStoresAdapter
 * over an empty list, and that adapter later fills the list from bus events. onResume registers
 * the fragment and the adapter on the bus and then posts NowFragmentAttachedEvent; onPause
 * unregisters both. The adapter calls back into showNoStoreAvailableText and
 * hideNoStoreAvailableText.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.NowFragmentAttachedEvent;
import com.zennetra.Zennetra.model.Availability;
import com.zennetra.Zennetra.model.Deal;

import java.util.ArrayList;
import java.util.List;

public class DeliverNowStoresFragment extends v4_AvailableStoreFragmentBase{

    private RecyclerView mAvailableStoreRecyclerView;
    private TextView mNoStoresAvailableText;
    private View mRootView;
    private NowStoresAdapter mStoreAdapter;

    public DeliverNowStoresFragment() {

    }

    /**
     * Attaches an empty argument bundle; this class reads nothing from it.
     */
    public static DeliverNowStoresFragment newInstance() {
        DeliverNowStoresFragment fragment = new DeliverNowStoresFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void showNoStoreAvailableText() {
        mNoStoresAvailableText.setVisibility(View.VISIBLE);
    }

    public void hideNoStoreAvailableText() {
        mNoStoresAvailableText.setVisibility(View.GONE);
    }

    /**
     * Needs onCreateView to have run, since mStoreAdapter is null before then; new deals show on
     * the next bind.
     */
    public void updateDeals(List<Deal> currentDeals) {
        mStoreAdapter.updateDeals(currentDeals);
    }

    public void setAsCloseout(boolean isCloseout) {
        mStoreAdapter.setAsACloseOut(isCloseout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBus(this);
        unregisterBus(mStoreAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the post, so the fragment's and adapter's handlers are in
        // place when the attach event goes out.
        registerBus(this);
        registerBus(mStoreAdapter);
        mBus.post(new NowFragmentAttachedEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.v4_available_stores_list, container, false);

        mNoStoresAvailableText = mRootView.findViewById(R.id.no_stores_label);
        mNoStoresAvailableText.setText(getString(R.string.v4_no_now_option_label));
        mNoStoresAvailableText.setVisibility(View.GONE);

        mAvailableStoreRecyclerView = mRootView.findViewById(R.id.available_store_list);

        // The adapter starts empty; rows appear once a ChangeAvailableNowStoresEvent reaches it.
        mStoreAdapter = new NowStoresAdapter(getActivity(), new ArrayList<>(), this);
        mAvailableStoreRecyclerView.setAdapter(mStoreAdapter);

        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);

        return mRootView;
    }

    @Override
    protected List<Availability> getAvailableStores() {
        // Returns an empty list before the view and adapter exist.
        if (mStoreAdapter == null) {
            return new ArrayList<>();
        } else {
            return mStoreAdapter.getAvailableStores();
        }
    }
}
