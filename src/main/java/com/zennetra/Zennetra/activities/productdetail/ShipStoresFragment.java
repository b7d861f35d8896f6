/*
 * Shows the shipping options tab: a list of stores with a label for when there are none.
 * onCreateView builds a ShipStoresAdapter with an empty list and attaches it to the RecyclerView.
 * onResume registers the fragment and adapter on the bus and posts ShipFragmentAttachedEvent to
 * request initial data, and onPause unregisters both. Deal and closeout setters pass through to
 * the adapter, so they need onCreateView to have run first.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.ShipFragmentAttachedEvent;
import com.zennetra.Zennetra.model.Availability;
import com.zennetra.Zennetra.model.Deal;

import java.util.ArrayList;
import java.util.List;

public class ShipStoresFragment extends v4_AvailableStoreFragmentBase {

    private TextView mNoStoresAvailableText;
    private View mRootView;
    private RecyclerView mAvailableStoreRecyclerView;
    private ShipStoresAdapter mStoreAdapter;

    public static ShipStoresFragment newInstance() {
        ShipStoresFragment fragment = new ShipStoresFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by ShipStoresAdapter when a shipping-store update arrives empty; the label exists
     * only after onCreateView.
     */
    public void showNoStoreAvailableText() {
        mNoStoresAvailableText.setVisibility(View.VISIBLE);
    }

    public void hideNoStoreAvailableText() {
        mNoStoresAvailableText.setVisibility(View.GONE);
    }

    /**
     * mStoreAdapter is null until onCreateView, so calling this earlier throws
     * NullPointerException.
     */
    public void updateDeals(List<Deal> deals) {
        mStoreAdapter.updateDeals(deals);
    }

    /**
     * Passes the closeout flag to the adapter; it needs the adapter, like updateDeals.
     */
    public void setAsCloseout(boolean isCloseout){
        mStoreAdapter.setAsACloseOut(isCloseout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.v4_available_stores_list, container, false);

        mNoStoresAvailableText = mRootView.findViewById(R.id.no_stores_label);
        // The shared layout gets shipping-specific empty text, which starts hidden until an empty
        // update arrives.
        mNoStoresAvailableText.setText(getString(R.string.v4_no_shipping_option_label));
        mNoStoresAvailableText.setVisibility(View.GONE);
        mAvailableStoreRecyclerView = (RecyclerView) mRootView.findViewById(R.id.available_store_list);
        // Starts with an empty list, and store data arrives later through bus events; passing this
        // fragment lets the adapter toggle the label.
        mStoreAdapter = new ShipStoresAdapter(getActivity(), new ArrayList<>(), this);
        mAvailableStoreRecyclerView.setAdapter(mStoreAdapter);

        // Retaining the instance keeps this fragment object across configuration changes instead
        // of recreating it.
        this.setRetainInstance(true);

        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering both mirrors onResume, so neither receives bus events while the fragment
        // is paused.
        unregisterBus(this);
        unregisterBus(mStoreAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus(this);
        // Both are registered before the attach event below is posted, so any event sent in direct
        // reply finds the adapter subscribed.
        registerBus(mStoreAdapter);

        //notify parent we attached and need an initial update data
        mBus.post(new ShipFragmentAttachedEvent());
    }

    @Override
    protected List<Availability> getAvailableStores() {
        // Before onCreateView there is no adapter, and an empty list is returned instead of
        // throwing.
        if (mStoreAdapter == null) {
            return new ArrayList<>();
        }
        return mStoreAdapter.getAvailableStores();
    }

}
