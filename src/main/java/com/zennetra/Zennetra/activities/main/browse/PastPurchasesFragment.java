/*
 * Shows items from the user's past purchases in a two-column grid that is filled page by page.
 * loadItems asks the activity for a page, and onItemsLoaded merges the reply into items and the
 * adapter, with the page counter shared between them. On each resume it refreshes the adapter, and
 * if the delivery coordinates have changed since the last load it requests page 0 again.
 * Signed-out users see no app bar and no orders link.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.BrowseGridRecycler;
import com.zennetra.Zennetra.adapters.BrowseGridAdapter;
import com.zennetra.Zennetra.analytics.ImpressionTracker;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class PastPurchasesFragment extends BaseFragment {

    public static final String CLASS_NAME = PastPurchasesFragment.class.getName();

    private BrowseGridRecycler recyclerView;
    private View emptyView;
    private AppBarLayout appBar;
    private TextView myOrdersLink;

    private BrowseGridAdapter adapter;
    private GridLayoutManager layoutManager;

    private List<CatalogItem> items = new ArrayList<>();
    /**
     * Next page to request; loadItems sends it and then increments it, while the coordinate reload
     * in onResume sends 0 without incrementing.
     */
    private int page = 0;

    /**
     * Captured when the fragment object is created, before any view exists; onResume compares
     * against it and replaces it once a reload starts.
     */
    private LatLng coords = App.getInstance().getDeliveryAddress().getCoords();

    private void onMyOrdersClicked(View view) {
        activity.openOrderHistory(OrderTools.ORDER_STATUSES_ALL);
    }

    private void setAdapterLoading(boolean isLoading) {
        if (adapter != null) {
            adapter.setLoading(isLoading);
        }
    }

    private void setupViews() {
        recyclerView.setFragment(this);
        recyclerView.setEmptyView(emptyView);

        adapter = new BrowseGridAdapter(activity, this, items, recyclerView, UITools.Content.PAST_PURCHASES);
        // Reaching the end of the grid requests the next page without a reset.
        adapter.setLoadMoreListener(() -> reloadItems());

        // The grid has two columns; the span lookup below lets every view type other than 0 fill a
        // whole row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.B1(false);
        layoutManager.f3(new GridLayoutManager.c() {
            @Override
            public int f(int position) {
                // View type 0 takes one column, everything else spans both
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // When signed in, the link opens order history with every status; otherwise the app bar is
        // collapsed and hidden, and the link is hidden too.
        if (App.getInstance().isLoggedIn()) {
            myOrdersLink.setOnClickListener(view -> onMyOrdersClicked(view));
        } else {
            appBar.setExpanded(false);
            appBar.setVisibility(View.GONE);
            myOrdersLink.setVisibility(View.GONE);
        }
    }

    private void reloadItems() {
        loadItems(false);
    }

    public void loadItems(boolean isRefresh) {
        // A refresh or an empty list restarts from page 0 and clears the adapter; the request
        // below then leaves page at 1.
        if (isRefresh || items == null || items.isEmpty()) {
            page = 0;
            items = new ArrayList<>();
            if (adapter != null) {
                adapter.clearItems();
            }
        }
        setAdapterLoading(true);
        activity.requestPastPurchases(this, page++);
    }

    // Appends a loaded page of items, or replaces the list when on the first page.
    public void onItemsLoaded(List<CatalogItem> newItems) {
        if (isLoading()) {
            setLoading(false);
        }
        if (newItems != null && newItems.size() > 0) {
            // Trace: after loadItems(true), page is 1, so the reply is appended to the empty list.
            // After the onResume reload, page is 0, so the reply replaces items, page becomes 1,
            // the grid scrolls to the top, and the adapter is cleared before the new items are
            // added.
            if (items != null && page != 0) {
                items.addAll(newItems);
            } else {
                items = new ArrayList<>(newItems);
                page = 1;
                scrollToTop(false);
                adapter.clearItems();
            }
            adapter.addCatalogItems(newItems);
            recyclerView.updateEmptyViewVisibility();
        } else {
            // With no new items, the loading progress row is removed; when removeLoadingProgress
            // reports a positive count, the position at the new item count is notified as removed.
            int progressCount = adapter.removeLoadingProgress();
            if (progressCount > 0) {
                adapter.notifyItemRemoved(adapter.getItemCount());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        // Impressions start fresh each time the fragment is created.
        ImpressionTracker.clearImpressions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_past_purchases, container, false);
        recyclerView = (BrowseGridRecycler) view.findViewById(R.id.past_purchases_product_recycler);
        emptyView = view.findViewById(R.id.past_purchases_empty_view);
        appBar = (AppBarLayout) view.findViewById(R.id.past_purchases_appbar);
        myOrdersLink = (TextView) view.findViewById(R.id.past_purchases_my_orders);

        items = App.getInstance().getSearchResultItems();
        page = App.getInstance().getSearchPage() + 1;

        setupViews();
        // Loading starts as soon as the view exists, from page 0.
        loadItems(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All of this is skipped once openLink has set navigatedAway.
        if (!navigatedAway) {
            ImpressionTracker.clearImpressions();
            // The empty view is refreshed only when no load is showing and there are zero items.
            if (!isLoading() && items.size() == 0) {
                recyclerView.updateEmptyViewVisibility();
            }
            adapter.refreshItems();
            LatLng newCoords = App.getInstance().getDeliveryAddress().getCoords();
            boolean needsReload = false;
            // A reload needs the new coordinates to be present; missing stored coordinates count as
            // a change. Either component differing, compared exactly, triggers it.
            if (newCoords != null && (coords == null ||
                    newCoords.latitude != coords.latitude || newCoords.longitude != coords.longitude)) {
                needsReload = true;
            }
            // A visible load blocks the reload. For example, with (1.0, 2.0) stored and the
            // delivery address now at (1.0, 2.5), the longitude differs, so page 0 is requested
            // and coords takes the new value.
            if (!isLoading() && needsReload) {
                setLoading(true);
                coords = newCoords;
                page = 0;
                activity.requestPastPurchases(this, 0);
            }
        }
    }

    @Override
    public boolean isEmpty2() {
        return items == null || items.isEmpty();
    }

    @Override
    public boolean isAtTop() {
        return recyclerView != null && !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Reattaches the adapter whenever the pager shows this page, then refreshes the empty
        // view.
        if(recyclerView != null && menuVisible) {
            recyclerView.setAdapter(adapter);
            recyclerView.updateEmptyViewVisibility();
        }
    }

    @Override
    public void scrollToTop(boolean animated) {
        // Same rules as elsewhere: nothing happens without a recycler or when signed out, and the
        // animated flag is also passed to the app bar call.
        if (recyclerView != null && App.getInstance().isLoggedIn()) {
            if (animated) {
                recyclerView.t1(0);
                appBar.l(true, true);
            } else {
                recyclerView.l1(0);
                appBar.l(true, false);
            }
        }
    }

    @Override
    public String screenName() {
        return "Past Purchases";
    }
}
