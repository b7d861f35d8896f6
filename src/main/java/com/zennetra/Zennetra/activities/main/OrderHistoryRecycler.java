/*
 * A RecyclerView for order history that toggles a separate empty view from the adapter's item
 * count and the owning fragment's loading flag. setEmptyView and setFragment supply those two
 * helpers, and updateEmptyState reads them. It does nothing until both an empty view and an
 * adapter are set.
 */
package com.zennetra.Zennetra.activities.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment;

public class OrderHistoryRecycler extends RecyclerView {
    public static final String TAG = OrderHistoryRecycler.class.getName();
    private OrderHistoryFragment fragment;
    private View emptyView;
    private Context context;

    public OrderHistoryRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void setViewVisibility(View view, int visibility) {
        if(view != null) {
            view.setVisibility(visibility);
        }
    }

    public void updateEmptyState() {
        if (emptyView == null) return;
        if(getAdapter() == null) return;
        int childCount = getAdapter().getItemCount();
        // The empty view is VISIBLE only when the adapter has zero items and a fragment is set
        // that reports isLoadingItems. For example, zero items with loading true shows it, and
        // zero items with no fragment hides it.
        if ((childCount == 0) && (fragment != null) && fragment.isLoadingItems()) {
            setViewVisibility(emptyView, View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the empty view's layout space.
            setViewVisibility(emptyView, View.INVISIBLE);
        }
    }

    /**
     * @param empty The empty view object to show.
     */
    public void setEmptyView(View empty) { emptyView = empty; }

    /**
     * Sets the fragment consulted when deciding whether to show the empty view.
     *
     * @param fragment Order History Tab Fragment
     */
    public void setFragment(OrderHistoryFragment fragment) { this.fragment = fragment; }
}
