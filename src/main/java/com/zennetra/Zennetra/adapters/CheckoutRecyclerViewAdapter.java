package com.zennetra.Zennetra.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.Zennetra.model.CheckoutListItem;

import java.util.List;

/**
 * getItemCount returns 0, so RecyclerView never asks this adapter to create or bind a holder. That
 * is why the null holder and the empty bind are never reached.
 */
public class CheckoutRecyclerViewAdapter extends RecyclerView.Adapter<CheckoutRecyclerViewAdapter.CheckoutBaseViewHolder> {
    private static final String TAG = CheckoutRecyclerViewAdapter.class.getCanonicalName();

    private List<CheckoutListItem> mListData;
    @Override
    public CheckoutBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    public CheckoutRecyclerViewAdapter() {

    }

    /**
     * Base holder that only wraps itemView.
     */
    public static class CheckoutBaseViewHolder extends RecyclerView.ViewHolder {

        public CheckoutBaseViewHolder(View itemView) {
            super(itemView);
        }

    }


    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // While this stays 0, onCreateViewHolder and onBindViewHolder are never called, so their
        // null and empty bodies do no harm.
        return 0;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link CheckoutBaseViewHolder#itemView} to reflect the item at
     * the given position.
     * <p/>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <tt>position</tt> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link CheckoutBaseViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p/>
     * Override {@link #onBindViewHolder(CheckoutBaseViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The CheckoutBaseViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(CheckoutBaseViewHolder holder, int position) {

    }
}
