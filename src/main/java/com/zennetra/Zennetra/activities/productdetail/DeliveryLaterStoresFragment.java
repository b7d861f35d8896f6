/*
 * Shows the scheduled-delivery tab's store list. onCreateView inflates the list and creates a
 * ScheduleStoresAdapter over an empty list, which is filled later from bus events. onResume
 * registers the fragment and the adapter on the bus, then posts LaterFragmentAttachedEvent;
 * onPause unregisters both. showNoStoreAvailableText, hideNoStoreAvailableText, updateDeals,
 * setAsCloseout and forceAnUpdate all need the view to be created first.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.LaterFragmentAttachedEvent;
import com.zennetra.Zennetra.model.Availability;
import com.zennetra.Zennetra.model.Deal;

import java.util.ArrayList;
import java.util.List;

public class DeliveryLaterStoresFragment extends v4_AvailableStoreFragmentBase{

    private RecyclerView mAvailableStoreRecyclerView;
    private TextView mNoStoresAvailableText;
    private View mRootView;
    private ScheduleStoresAdapter mStoreAdapter;

    public DeliveryLaterStoresFragment() {

    }

    public static DeliveryLaterStoresFragment newInstance() {
        DeliveryLaterStoresFragment fragment = new DeliveryLaterStoresFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * forceLayout only marks the RecyclerView for layout on the next layout pass; it does not
     * rebind rows or request that pass itself.
     */
    public void forceAnUpdate() {
        mAvailableStoreRecyclerView.forceLayout();
    }

    public void showNoStoreAvailableText() {
        mNoStoresAvailableText.setVisibility(View.VISIBLE);
    }

    public void hideNoStoreAvailableText() {
        mNoStoresAvailableText.setVisibility(View.GONE);
    }

    public void updateDeals(List<Deal> currentDeals) {
        mStoreAdapter.updateDeals(currentDeals);
    }

    /**
     * mStoreAdapter is null before onCreateView; the flag applies to rows bound after this call.
     */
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
        registerBus(this);
        // Registering before the post means the handlers are live when the attach event is sent.
        registerBus(mStoreAdapter);
        mBus.post(new LaterFragmentAttachedEvent());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.v4_available_stores_list, container, false);

        mNoStoresAvailableText = mRootView.findViewById(R.id.no_stores_label);
        // Text for an empty scheduled list, hidden until showNoStoreAvailableText is called.
        mNoStoresAvailableText.setText(getString(R.string.v4_no_later_option_label));
        mNoStoresAvailableText.setVisibility(View.GONE);

        mAvailableStoreRecyclerView = mRootView.findViewById(R.id.available_store_list);

        // Empty until scheduled-store data arrives over the bus.
        mStoreAdapter = new ScheduleStoresAdapter(getActivity(), new ArrayList<>(), this);
        mAvailableStoreRecyclerView.setAdapter(mStoreAdapter);

        // Retained across configuration changes.
        setRetainInstance(true);

        return mRootView;
    }

    @Override
    protected List<Availability> getAvailableStores() {
        // Returns an empty list before the adapter exists.
        if (mStoreAdapter == null) {
            return new ArrayList<>();
        } else {
            return mStoreAdapter.getAvailableStores();
        }
    }
}
