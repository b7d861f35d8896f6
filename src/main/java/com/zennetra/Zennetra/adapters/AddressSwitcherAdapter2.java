/*
 * Lists stores as radio rows in a RecyclerView, with a synthetic "all" entry kept at position 0
 * and one selected index shared by binding and selection. setStores copies the incoming list and
 * calls insertAllStoreOption, which prepends the entry and finds the hosting activity's current
 * store by id. selectPosition then moves the check, reports the change to analytics and hands the
 * chosen store back to the activity. The context is cast to AddressSwitcherActivity on both paths,
 * so the adapter works only when created with that activity.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.address.AddressSwitcherActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.Store;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressSwitcherAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; only the first row uses viewTypeAll.
     */
    private final int viewTypeAll = 0;
    private final int viewTypeStore = 1;
    private Context context;

    /**
     * Index into stores of the checked row; -1 means nothing is selected yet, which selectPosition
     * reports to analytics as a previous store id of -1.
     */
    private int selectedPosition = -1;

    private List<Store> stores = new ArrayList<>();

    public AddressSwitcherAdapter2(Context context) {
        this.context = context;
    }

    /**
     * The "all" row shows no store data, only its radio state.
     */
    private void bindAllViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreRowViewHolder holder1 = (StoreRowViewHolder) holder;
        RadioButton radioButton = holder1.getStoreRadioButton();
        if (radioButton != null) {
            // The check listener is detached around setChecked, so restoring the state of a
            // recycled row doesn't reach the holder's listener as if the user had tapped it; it is
            // reattached afterwards.
            holder1.detachCheckListener();
            radioButton.setChecked(position == selectedPosition);

            holder1.attachCheckListener();
        }
    }

    private void bindStoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreViewHolder holder1 = (StoreViewHolder) holder;
        // position indexes stores directly because the "all" entry occupies index 0 of the same
        // list.
        Store store = stores.get(position);
        holder1.setStore(store);

        RadioButton radioButton = holder1.getRadioButton();
        TextView nameTextView = holder1.getNameView();
        TextView productsCountTextView = holder1.getProductsMinimumView();

        if (radioButton != null) {
            holder1.clearCheckListener();
            radioButton.setChecked(position == selectedPosition);
            holder1.restoreCheckListener();
        }
        if (nameTextView != null) {
            nameTextView.setText(store.getName());
        }
        bindStoreScore(holder1, store);

        if (productsCountTextView != null) {
            // Example: an item count of 1234 shows as "1,234" in an English locale.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
            String TSCount = numberFormat.format(store.getItemCount());
            // Stores that ship show only the count; the others also show their minimum order, cut
            // to a whole number by the int cast (25.99 becomes 25).
            if (store.getCanShip()) {
                productsCountTextView.setText(context.getString(R.string.address_switcher_store_products_shipping, TSCount));
            } else {
                Integer TSMin = Integer.valueOf((int) store.getStoreMinimum());
                productsCountTextView.setText(context.getString(R.string.address_switcher_store_products_minimum, TSCount, TSMin));
            }
        }
    }

    /**
     * A null store falls back to a score of 0, which the rating view shows as having no ratings.
     */
    private void bindStoreScore(StoreViewHolder holder, Store store) {
        if (store != null) {
            holder.getRatingView().setTotalScore(store.getTotalScore());
        } else {
            holder.getRatingView().setTotalScore(0f);
        }
    }

    /**
     * Both the old and the new row are rebound so that only one radio stays checked; for example,
     * moving from 1 to 3 refreshes rows 1 and 3.
     */
    public void selectPosition(int position) {
        int oldPosition = selectedPosition;
        notifyItemChanged(oldPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        int storeId = oldPosition != -1 ? stores.get(oldPosition).getStoreId() : -1;
        AnalyticsTracker.instance.trackAddressDropdownChange(context, storeId, stores.get(selectedPosition).getStoreId());
        ((AddressSwitcherActivity) context).selectStore(stores.get(selectedPosition));
    }

    /**
     * The activity's selected store is dereferenced, so getSelectedStore must return non-null. The
     * loop scans every row, including the new entry at 0, without breaking, so with duplicate ids
     * the last match wins. If nothing matches, selection stays at 0 and the activity is told the
     * "all" entry is selected.
     */
    public void insertAllStoreOption() {
        selectedPosition = 0;
        Store selectedStore = ((AddressSwitcherActivity) context).getSelectedStore();
        Store allStore = new Store(context.getString(R.string.store_all_label));
        stores.add(0, allStore);

        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            if (store != null && store.getStoreId() == selectedStore.getStoreId()) {
                selectedPosition = i;
            }
        }

        if (selectedPosition == 0) {
            ((AddressSwitcherActivity) context).selectStore(stores.get(0));
        }
        notifyDataSetChanged();
    }

    public void setStores(List<Store> stores) {
        // Copied so that inserting the "all" entry doesn't change the caller's list.
        this.stores = new ArrayList<>(stores);
        this.insertAllStoreOption();
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) != viewTypeAll) {
            this.bindStoreViewHolder(holder, position);
        } else {
            this.bindAllViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType != viewTypeAll) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_switcher_store_row, parent, false);
            holder = new StoreViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_switcher_store_row_all, parent, false);
            holder = new StoreRowViewHolder(view, this);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the "all" row once setStores has run.
        if (position == 0) {
            return viewTypeAll;
        } else {
            return viewTypeStore;
        }
    }
}
